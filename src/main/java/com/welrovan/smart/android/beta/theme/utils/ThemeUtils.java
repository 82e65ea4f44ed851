package com.welrovan.smart.android.beta.theme.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * Theme packages: the dark mode of the theme screens, installed theme packs, the theme queued to
 * be applied, and applying one through ApplyThemeActivity.
 */
public class ThemeUtils {

    public static boolean isDark = false;

    private static ThemeUtils instance = new ThemeUtils(null);

    private final Context context;

    private ThemeUtils(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ThemeUtils(context.getApplicationContext());
    }

    public static ThemeUtils get() {
        return instance;
    }

    private static SharedPreferences queue(Context context) {
        return context.getSharedPreferences("theme_queue", Context.MODE_PRIVATE);
    }

    /**
     * The theme package waiting to be applied (one a theme app sent the user here from), or null.
     */
    public String getQueuePackage(Context context) {
        return queue(context).getString("package", null);
    }

    public void setQueuePackage(Context context, String packageName) {
        if (packageName == null) {
            queue(context).edit().remove("package").apply();
        } else {
            queue(context).edit().putString("package", packageName).apply();
        }
    }

    public int getVersionCode(Context context, String packageName) {
        try {
            return (int) PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * True for another installed package that carries an icon pack ("appfilter" as an xml
     * resource or an asset), the form theme packs are read in.
     */
    public boolean isInstalledTheme(String packageName) {
        if (context == null || packageName == null || packageName.equals(context.getPackageName())) return false;
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);
            if (res.getIdentifier("appfilter", "xml", packageName) != 0) return true;
            res.getAssets().open("appfilter.xml").close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openMarketPackage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Applies an installed theme package (or "system_theme", or this app's own default). */
    public static void applyTheme(Activity activity, String packageName) {
        apply(activity, packageName, "package");
    }

    /** Applies a theme downloaded from the theme store. */
    public static void applyDIYTheme(Activity activity, String packageName) {
        apply(activity, packageName, "dy_theme");
    }

    private static void apply(Activity activity, String packageName, String type) {
        activity.startActivity(new Intent().setClassName(activity, "com.welrovan.smart.android.beta.ApplyThemeActivity")
                .putExtra("package", packageName).putExtra("type", type));
    }
}
