/*
 * Static helpers only, sharing two fields. mFirebaseAnalytics must be assigned elsewhere before
 * screen and theme events go out. version is stored by onStart for every later screen view.
 * onStart also empties the crash-report folder that CustomExceptionHandler writes to, checkCountry
 * reports whether any country code is found, and getUserid keeps one random id per install.
 */
package com.welrovan.smart.android.beta.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrovan.smart.android.beta.settings.AppSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

/**
 * Usage analytics and crash reports. Events go to Firebase Analytics once mFirebaseAnalytics is
 * set (only when the user allows statistics); crash reports are written by CustomExceptionHandler
 * and sent on the next start.
 */
public class Crash {

    /**
     * Each constant's name() is sent as screen_name, so renaming a constant changes the logged
     * value.
     */
    public enum Screens {
        AboutUs, AllApps, AllAppsButton, AppDrawerEffect, AppDrawerSetting, AppDrawerSettingByPop, AppLockSetting,
        Boost, DesktopEffect, DisplaySetting, GameZopBanner, GameZopFab, GeneralSetting, GestureSetting, HelpSetting,
        HiddenAppsByPop, HiddenAppsSetting, IconSizeSetting, LauncherSettingMenu, LeftPage, LockSetting, ManageApps,
        MenuScreen, RateApp, Search, SearchByGesture, SearchByLeftPage, SearchSetting, SearchSettingsBySearch,
        SystemSettings, ThemeModeDark, ThemeModeLight, ThemeRateDialog, ThemesByGesture, ThemesByLeft, ThemesByMenu,
        ThemesBySearch, ThemesBySetting, WallpapersByGesture, WallpapersByMenu, Weather, Widgets
    }

    public interface CountryCallback {
        void onResult(boolean allowed);
    }

    /**
     * While null, logScreenView and logEventTheme drop their events. onStart's crash upload gets
     * its own instance and doesn't depend on this field.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Stays "" until onStart runs, so screen views logged before that carry an empty version.
     */
    private static String version = "";

    /**
     * The device's country: the mobile network's, else the SIM's, else the locale's. Services that
     * are offered per country start only when one is known.
     */
    public static void checkCountry(Context context, CountryCallback callback) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // An empty network code falls back to the SIM's; if that is empty too, the locale
            // decides below.
            country = TextUtils.isEmpty(tm.getNetworkCountryIso()) ? tm.getSimCountryIso() : tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // The callback runs at once on the caller's thread, and gets false only when all three
        // sources are empty.
        callback.onResult(!TextUtils.isEmpty(country));
    }

    /**
     * Sends the reports of earlier crashes found in dir (when crash reports are allowed) and
     * deletes them.
     */
    public static void onStart(Context context, File dir, String versionName) {
        version = versionName;
        File[] reports = dir.listFiles();
        // listFiles gives null when the folder is missing; version has already been stored by
        // then.
        if (reports == null) return;
        // Read once. When reports are off the files are still deleted, unsent.
        boolean send = AppSettings.get(context).getCrash();
        for (File report : reports) {
            if (send) {
                try {
                    String text = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
                    Bundle bundle = new Bundle();
                    bundle.putString("version", version);
                    // Analytics parameter values are limited to 100 characters, so only the start
                    // goes out: the version and thread line and the top of the stack trace.
                    bundle.putString("report", text.length() > 100 ? text.substring(0, 100) : text);
                    FirebaseAnalytics.getInstance(context).logEvent("app_crash", bundle);
                } catch (Exception ignored) {
                }
            }
            // Outside the try, so a report that fails to read or send is still deleted and never
            // retried.
            report.delete();
        }
    }

    public static void logScreenView(Screens screen, String source, Class<?> screenClass) {
        logScreenView(screen.name(), source, screenClass);
    }

    public static void logScreenView(String screen, String source, Class<?> screenClass) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen);
        bundle.putString("screen_class", screenClass.getSimpleName());
        bundle.putString("source", source);
        bundle.putString("version", version);
        mFirebaseAnalytics.logEvent("screen_view", bundle);
    }

    /**
     * Unlike screen views, these events carry no version, and the event name comes from the
     * caller.
     */
    public static void logEventTheme(String event, String source, String id) {
        if (mFirebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putString("id", id);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * This install's own id, made on first use.
     */
    public static String getUserid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("crash", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            // Kept until the app's data is cleared. apply writes in the background, so the id is
            // returned before it is stored.
            id = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }
}
