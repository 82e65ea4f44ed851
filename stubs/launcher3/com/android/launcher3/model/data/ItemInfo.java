// Plain stand-in for Launcher3's ItemInfo, written for this project: something shown on the home screen.
package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.util.ComponentKey;

public class ItemInfo {

    public CharSequence title;
    public UserHandle user = Process.myUserHandle();
    /** What a tap starts; null for items that start nothing (folders). */
    public Intent intent;

    public ComponentKey getComponentKey() {
        ComponentName target = intent == null ? null : intent.getComponent();
        return target == null ? null : new ComponentKey(target, user);
    }
}
