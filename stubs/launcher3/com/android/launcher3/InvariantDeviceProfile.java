// Plain stand-in for Launcher3's InvariantDeviceProfile, written for this project.
package com.android.launcher3;

import android.content.Context;

public class InvariantDeviceProfile {

    /** The number of hotseat slots. */
    public static int getHotSeatIconSize(Context context) {
        return 5;
    }
}
