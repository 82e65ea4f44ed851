// Plain stand-in for Launcher3's AppInfo, written for this project: a launchable activity of this device.
package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;

import com.android.launcher3.icons.BitmapInfo;

public class AppInfo extends ItemInfo {

    public final ComponentName componentName;
    public final BitmapInfo bitmap;

    /**
     * Takes the title and icon as arguments, whereas Launcher3 has its icon cache fill them in
     * after construction.
     */
    public AppInfo(LauncherActivityInfo info, CharSequence title, BitmapInfo bitmap) {
        componentName = info.getComponentName();
        user = info.getUser();
        this.title = title;
        this.bitmap = bitmap;
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
}
