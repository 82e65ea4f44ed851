// Plain stand-in for Launcher3's DeviceProfile, written for this project: sizes and timings for this screen.
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceProfile {

    public interface OnDeviceProfileChangeListener {
        void onDeviceProfileChanged(DeviceProfile dp);
    }

    public final boolean isTablet;
    private final boolean mIsLandscape;
    /** How far the apps view and the option menu travel: the screen height. */
    public final float allAppsShiftRange;
    public final int allAppsOpenDuration = 500;
    public final int allAppsCloseDuration = 300;
    public final float workspaceContentScale = 1f;

    public DeviceProfile(Context context) {
        Configuration config = context.getResources().getConfiguration();
        isTablet = config.smallestScreenWidthDp >= 600;
        mIsLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        allAppsShiftRange = context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A phone in landscape: the hotseat stands at the side. */
    public boolean isVerticalBarLayout() {
        return mIsLandscape && !isTablet;
    }
}
