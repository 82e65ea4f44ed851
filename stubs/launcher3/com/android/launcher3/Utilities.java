// Plain stand-in for Launcher3's Utilities, written for this project.
package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.os.Build;
import android.os.UserManager;

public class Utilities {

    public static final boolean ATLEAST_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean ATLEAST_N = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_T = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    static final String PREFS = "launcher3";
    static final String KEY_DARK_THEME = "dark_theme";

    public static LauncherApps getLauncherApps(Context context) {
        return context.getSystemService(LauncherApps.class);
    }

    public static UserManager getUserManager(Context context) {
        return context.getSystemService(UserManager.class);
    }

    /** Saves whether the current theme is dark; the launcher window takes it when it is next created. */
    public static void setLauncherThemeMode(Context context, boolean isDark) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_DARK_THEME, isDark).apply();
    }
}
