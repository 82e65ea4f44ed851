/*
 * Reads and writes the one-finger and two-finger swipe-down switches in AppSettings, under fixed
 * keys that the getters and setters share. Both switches default to true, so a switch that was
 * never set counts as enabled.
 */
package com.welrovan.smart.androidx.utils;

import com.welrovan.smart.android.beta.settings.AppSettings;

/**
 * The swipe-down gestures of the home screen, kept with the launcher's settings.
 */
public class LeanSettings {

    private static final String ONE_FINGER_DOWN = "pref_gesture_one_finger_down";
    private static final String TWO_FINGER_DOWN = "pref_gesture_two_finger_down";

    public static boolean isOneFingerDownEnabled() {
        return AppSettings.get().getBool(ONE_FINGER_DOWN, true);
    }

    public static void setOneFingerDownEnabled(boolean enabled) {
        AppSettings.get().setBool(ONE_FINGER_DOWN, enabled);
    }

    public static boolean isTwoFingerDownEnabled() {
        return AppSettings.get().getBool(TWO_FINGER_DOWN, true);
    }

    public static void setTwoFingerDownEnabled(boolean enabled) {
        AppSettings.get().setBool(TWO_FINGER_DOWN, enabled);
    }
}
