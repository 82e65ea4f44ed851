/*
 * Keeps lock-related preferences in one process-wide instance, stored through the base class under
 * "lock_settings". init must run before get returns anything but null. Most settings take a
 * forHidden flag that prefixes the key, so the normal and hidden lock keep separate vibration,
 * mode, keyboard and pattern values. The lock-screen flag is checked against
 * PermissionUtils.canDrawLock on both read and write.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovan.smart.android.beta.utils.PermissionUtils;

public class LockSetting extends AppSettingsBase {

    private static LockSetting _instance;

    public static LockSetting get() {
        return _instance;
    }

    /**
     * Creates the instance for the application of context (once per application), as AppSettings
     * does.
     */
    public static void init(Context context) {
        // A new instance is built only on the first call or when the application context changes,
        // so repeated calls from different components reuse one instance.
        if (_instance == null || _instance.getContext() != context.getApplicationContext()) {
            _instance = new LockSetting(context);
        }
    }

    private LockSetting(Context context) {
        super(context, "lock_settings");
    }

    private static final String VIBRATION = "_pref_vibration";

    /**
     * The hidden key is "hide_" + "_pref_vibration", giving "hide__pref_vibration" with two
     * underscores, unlike the other hidden keys built with "hide". The getter and setter build it
     * the same way, so values round-trip. Defaults to true when nothing is stored.
     */
    public boolean isVibrationEnabled(boolean forHidden) {
        return getBool(forHidden ? "hide_" + VIBRATION : VIBRATION, true);
    }

    /**
     * Reads the stored flag without the permission check that isLockScreenEnable applies.
     */
    public boolean isLockScreenEnablePref() {
        return getBool("_pref_lockscreen_enabled", false);
    }

    // Clears the stored preference when the overlay permission is missing
    public boolean isLockScreenEnable() {
        // Without the permission, the stored value is also reset to false, so it stays off after
        // the permission returns until setLockScreenEnable(true) is called.
        if (!PermissionUtils.canDrawLock(_context)) {
            setBool("_pref_lockscreen_enabled", false);
            return false;
        }
        return getBool("_pref_lockscreen_enabled", false);
    }

    public void setLockScreenEnable(boolean enable) {
        // Enabling without the permission is silently ignored and leaves the stored value
        // unchanged. Disabling is always saved.
        if (enable  && !PermissionUtils.canDrawLock(_context)){
            return;
        }
        setBool("_pref_lockscreen_enabled", enable);
    }


    public void setVibrationEnabled(boolean forHidden, boolean enabled) {
        setBool(forHidden ? "hide_" + VIBRATION : VIBRATION, enabled);
    }

    private static final String LOCK_MODE = "_pref_lock_mode";

    public void setLockMode(int mode, boolean forHidden) {
        setInt(forHidden ? "hide" + LOCK_MODE : LOCK_MODE, mode);
    }

    /**
     * The default is 0, which isSecLockEnabled treats as having no secure lock.
     */
    public int getLockMode(boolean forHidden) {
        return getInt(forHidden ? "hide" + LOCK_MODE : LOCK_MODE, 0);
    }

    private static final String RANDOM_KEYBOARD_ENABLED = "_pref_random_keyboard_enabled";

    public boolean isRandomKeyboardEnabled(boolean forHidden) {
        return getBool(forHidden ? "hide" + RANDOM_KEYBOARD_ENABLED : RANDOM_KEYBOARD_ENABLED, false);
    }

    public void setRandomKeyboardEnabled(boolean enabled, boolean forHidden) {
        setBool(forHidden ? "hide" + RANDOM_KEYBOARD_ENABLED : RANDOM_KEYBOARD_ENABLED, enabled);
    }

    private static final String PATTERN_HIDDEN = "_pref_pattern_hidden";


    public boolean isPatternHidden(boolean forHidden) {
        return getBool(forHidden ? "hide" + PATTERN_HIDDEN : PATTERN_HIDDEN, false);
    }

    public void setPatternHidden(boolean hidden, boolean forHidden) {
        setBool(forHidden ? "hide" + PATTERN_HIDDEN : PATTERN_HIDDEN, hidden);
    }

    public void setNotificationEnabled(boolean enabled) {
        setBool("_pref_notification_enabled", enabled);
    }

    public boolean isNotificationEnabled() {
        return getBool("_pref_notification_enabled", false);
    }


    public boolean isFingerprintEnabled() {
        return getBool("_pref_fingerprint_enabled", false);
    }

    public void setFingerprintEnabled(boolean isEnabled) {
        setBool("_pref_fingerprint_enabled", isEnabled);
    }

    public boolean isLockHiddenEnabled() {
        return getBool("_pref_lock_hidden", false);
    }

    public void setLockHiddenEnable(boolean isEnabled) {
        setBool("_pref_lock_hidden", isEnabled);
    }

    public void setNotificationOnGoingEnabled(boolean enabled) {
        setBool("_pref_notification_ongoing_enabled", enabled);
    }

    public boolean isAppLockEnabled() {
        return getBool("_pref_applock_enabled", false);
    }

    public void setAppLockEnabled(boolean enabled) {
        setBool("_pref_applock_enabled", enabled);
    }

    public boolean isNotificationOnGoingEnabled() {
        return getBool("_pref_notification_ongoing_enabled", false);
    }

    public boolean isSecLockEnabled() {
        // Only the non-hidden mode counts. A mode of 1 gives true, while 0 or any negative value
        // gives false.
        return getLockMode(false) > 0;
    }

    public void setNotificationBackgroundColor(int color) {
        setInt("notification_bgcolor", color);
    }

    public int getNotificationBackgroundColor(int defaultColor) {
        return getInt("notification_bgcolor", defaultColor);
    }
}
