// Plain stand-in for Launcher3's FeatureFlags, written for this project: fixed switches.
package com.android.launcher3.config;

public class FeatureFlags {

    public static final BooleanFlag NO_ALL_APPS_ICON = new BooleanFlag(false);
    public static final BooleanFlag ENABLE_PREMIUM_HAPTICS_ALL_APPS = new BooleanFlag(false);

    public static class BooleanFlag {

        private final boolean mValue;

        BooleanFlag(boolean value) {
            mValue = value;
        }

        public boolean get() {
            return mValue;
        }
    }
}
