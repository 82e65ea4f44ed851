package com.welrovan.smart.android.beta.settings;

import android.content.Context;

/**
 * The launcher's own settings, kept in the "application_settings" store through AppSettingsBase.
 */
public class AppSettings extends AppSettingsBase {

    public enum DrawerType {Pager, Drawer}

    private static AppSettings _instance;

    /**
     * Creates the instance for the application of context (once per application). The lock
     * settings are set up with it, since the launcher reads LockSetting.get() on every start.
     */
    public static void init(Context context) {
        if (_instance == null || _instance.getContext() != context.getApplicationContext()) {
            _instance = new AppSettings(context);
        }
        LockSetting.init(context);
    }

    /**
     * Null until init has been called.
     */
    public static AppSettings get() {
        return _instance;
    }

    public static AppSettings get(Context context) {
        init(context);
        return _instance;
    }

    private AppSettings(Context context) {
        super(context);
    }

    public boolean getAnalytics() {
        return getBool("pref_analytics", true);
    }

    public void setAnalytics(boolean enabled) {
        setBool("pref_analytics", enabled);
    }

    public boolean getCrash() {
        return getBool("pref_crash", true);
    }

    public void setCrash(boolean enabled) {
        setBool("pref_crash", enabled);
    }

    public boolean isAppFirstLaunch() {
        return getBool("pref_first_launch", true);
    }

    public void setAppFirstLaunch(boolean firstLaunch) {
        setBool("pref_first_launch", firstLaunch);
    }

    /**
     * The package of the icon pack in use; empty until one has been chosen.
     */
    public String getIconPack() {
        return getString("pref_icon_pack", "");
    }

    public void setIconPack(String packageName) {
        setString("pref_icon_pack", packageName);
    }

    public void setIconPack(String packageName, String type) {
        setIconPack(packageName);
        setString("pref_icon_pack_type", type);
    }

    /**
     * "package" for an installed pack, or the kind of a downloaded one.
     */
    public String getIconPackType() {
        return getString("pref_icon_pack_type", "package");
    }

    public String getRecoveryPasscode(boolean forHidden) {
        return getString(forHidden ? "hide_pref_recovery_passcode" : "pref_recovery_passcode", "");
    }

    public void setRecoveryPasscode(boolean forHidden, String passcode) {
        setString(forHidden ? "hide_pref_recovery_passcode" : "pref_recovery_passcode", passcode);
    }

    public String getRecoveryPattern(boolean forHidden) {
        return getString(forHidden ? "hide_pref_recovery_pattern" : "pref_recovery_pattern", "");
    }

    public void setRecoveryPattern(boolean forHidden, String pattern) {
        setString(forHidden ? "hide_pref_recovery_pattern" : "pref_recovery_pattern", pattern);
    }

    /**
     * LauncherAction codes; 0 is no action.
     */
    public int getGestureDoubleTap() {
        return getInt("pref_gesture_double_tap", 0);
    }

    public void setGestureDoubleTap(int action) {
        setInt("pref_gesture_double_tap", action);
    }

    public int getGestureHomeAction() {
        return getInt("pref_gesture_home_action", 0);
    }

    public void setGestureHomeAction(int action) {
        setInt("pref_gesture_home_action", action);
    }

    public boolean isShowLeftPage() {
        return getBool("pref_show_left_page", true);
    }

    public void setShowLeftPage(boolean show) {
        setBool("pref_show_left_page", show);
    }

    public DrawerType getDrawerStyle() {
        return DrawerType.valueOf(getString("pref_drawer_style", DrawerType.Pager.name()));
    }

    public void setDrawerStyle(DrawerType type) {
        setString("pref_drawer_style", type.name());
    }

    /**
     * The app icons' size in dp (IconSizeFragment).
     */
    public int getIconSize() {
        return getInt("pref_icon_size", 56);
    }

    public void setIconSize(int size) {
        setInt("pref_icon_size", size);
    }
}
