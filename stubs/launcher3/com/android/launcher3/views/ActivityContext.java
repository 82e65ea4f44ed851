// Plain stand-in for Launcher3's ActivityContext, written for this project: a context that has a device profile.
package com.android.launcher3.views;

import com.android.launcher3.DeviceProfile;

public interface ActivityContext {

    DeviceProfile getDeviceProfile();
}
