// Plain stand-in for Launcher3's PackageUserKey, written for this project: a package and the user that owns it.
package com.android.launcher3.util;

import android.os.UserHandle;
import android.service.notification.StatusBarNotification;

public class PackageUserKey {

    /**
     * Final here, whereas Launcher3 lets update() change these fields so that one key can be
     * reused for lookups.
     */
    public final String mPackageName;
    public final UserHandle mUser;

    public PackageUserKey(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
    }

    public static PackageUserKey fromNotification(StatusBarNotification notification) {
        return new PackageUserKey(notification.getPackageName(), notification.getUser());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PackageUserKey && ((PackageUserKey) o).mPackageName.equals(mPackageName)
                && ((PackageUserKey) o).mUser.equals(mUser);
    }

    @Override
    public int hashCode() {
        return mPackageName.hashCode() * 31 + mUser.hashCode();
    }
}
