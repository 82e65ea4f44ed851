// Plain stand-in for Launcher3's ComponentKey, written for this project: an activity and the user that owns it.
package com.android.launcher3.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;

public class ComponentKey {

    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    /**
     * Reads the form written by {@link #toString()}; null when the component part does not parse.
     */
    public static ComponentKey fromString(String key, Context context) {
        int sep = key.indexOf('#');
        ComponentName cn = ComponentName.unflattenFromString(sep < 0 ? key : key.substring(0, sep));
        if (cn == null) return null;
        int userId = 0;
        if (sep >= 0) {
            try {
                userId = Integer.parseInt(key.substring(sep + 1));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // a user's uids start at userId * 100000
        return new ComponentKey(cn, UserHandle.getUserHandleForUid(userId * 100000));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ComponentKey && ((ComponentKey) o).componentName.equals(componentName)
                && ((ComponentKey) o).user.equals(user);
    }

    @Override
    public int hashCode() {
        return componentName.hashCode() * 31 + user.hashCode();
    }

    /** "package/class#userId" (a UserHandle hashes to its user id), read back by {@link #fromString}. */
    @Override
    public String toString() {
        return componentName.flattenToString() + "#" + user.hashCode();
    }
}
