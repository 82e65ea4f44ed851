// Plain stand-in for Launcher3's IconCache, written for this project: looks up an activity's label and icon.
package com.android.launcher3.icons;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;

import com.android.launcher3.Utilities;
import com.android.launcher3.icons.cache.BaseIconCache;
import com.android.launcher3.util.ComponentKey;

public class IconCache extends BaseIconCache {

    public IconCache(Context context) {
        super(context);
    }

    /** Null when the activity is not launchable for that user. */
    public CacheEntry getCacheFromComponent(ComponentKey key) {
        CacheEntry cached = getCachedEntry(key);
        if (cached != null) return cached;
        LauncherActivityInfo info = Utilities.getLauncherApps(mContext)
                .resolveActivity(new Intent(Intent.ACTION_MAIN).setComponent(key.componentName), key.user);
        return info == null ? null : getEntry(info);
    }
}
