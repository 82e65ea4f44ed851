/*
 * Holds process-wide launcher flags, grid and icon sizing defaults, and the startup routines that
 * set up analytics, crash capture and the news feed. initAllProcess loads AppSettings and copies
 * the stored analytics, crash and icon-size choices into the static fields. initAppProcess reads
 * LAUNCHER_SEND_STATS when deciding whether to create the Firebase Analytics instance, so the
 * stored preference only applies there if initAllProcess ran first. The ad gates combine user
 * consent, API level and appLaunchTime.
 */
package com.welrovan.smart.android.beta;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.common.CustomExceptionHandler;
import com.welrovan.smart.android.beta.dytheme.api.ApiService;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.news.NewsLayout;

import java.io.File;

public class SharedValues {

    public static final boolean ENABLE_TRENDS_API = true;
    public static final boolean ENABLE_GAME_ZOP = true;
    public static final boolean ENABLE_NEWS_FEED_ON_LEFT = true;
    public static final boolean ENABLE_NEWS_YS_LINK = true;
    public static final boolean ENABLE_GOOGLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static int baseAllAppsIconSizeBase = 56;
    public static float baseAllAppsTextSize = 14f;
    public static float basePaddingIcon = 40f;
    public static boolean mShouldUpdateGrid = false;
    public static boolean mShouldRestart = false;
    public static int numRows = 5;
    public static int numColumns = 5;
    public static int allAppsNumRows = 5;
    public static int allAppsNumCols = 5;
    public static int mBaseAllAppsNumRows = 5, mBaseAllAppsNumCols = 5;
    public static int mBaseNumRows = 5, mBaseNumColumns = 5;
    public static boolean mShouldReloadSearch = false;
    public static boolean consentGranted = false;
    public static boolean adMobLoaded = false;
    public static boolean LAUNCHER_SEND_CRASH = true;
    public static boolean LAUNCHER_SEND_STATS = true;
    /**
     * Start time in milliseconds from which SHOW_ADMOB measures its 10-second delay.
     */
    static long appLaunchTime;

    public static boolean LAUNCHER_SEND_CRASH() {
        return LAUNCHER_SEND_CRASH;
    }

    public static boolean LAUNCHER_SHOW_ADS() {
        // Consent alone is not enough: below API 23 this always returns false.
        return consentGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean SHOW_ADMOB() {
        // Ads need a loaded AdMob, consent, API 23 or higher, and more than 10,000 ms since
        // appLaunchTime. At exactly 10,000 ms it still returns false.
        return ENABLE_GOOGLE && adMobLoaded && consentGranted && (System.currentTimeMillis() - appLaunchTime) > 10000;
    }

    public static Uri getCMMSearchUri(String q) {
        // Uri.encode escapes the query, so spaces or ampersands in q stay inside the kw parameter.
        return Uri.parse("https://search.example/yhs.php?c=24081&surl=https://launcher.example&kw=" + Uri.encode(q));
    }


    public static boolean showGameZop(Context context) {
        // Returns true when no value has been stored under "enable" in the UserRemoteConfig
        // preferences.
        return context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).getBoolean("enable", true);
    }

    public static boolean ENABLE_NEWS_FEED_ON_LEFT() {
        return ENABLE_NEWS_FEED_ON_LEFT;
    }

    public static void initAppProcess(final Application application) {
        if (application == null) return;
        Crash.checkCountry(application.getApplicationContext(), allowed -> {
            // The dynamic theme API is initialised only when the country check reports allowed.
            if (allowed)
                ApiService.INSTANCE.initDy(application.getApplicationContext());
        });
        if (LAUNCHER_SEND_STATS && ENABLE_GOOGLE) {
            try {
                // Failures here are swallowed, so startup goes on without analytics.
                Crash.mFirebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
            } catch (Exception ignored) {
            }
        }
    }

    public static void initAllProcess(final Application application) {
        if (application == null) return;
        // AppSettings.init has to run before the AppSettings.get() calls that follow.
        AppSettings.init(application.getApplicationContext());
        LAUNCHER_SEND_STATS = AppSettings.get().getAnalytics();
        LAUNCHER_SEND_CRASH = AppSettings.get().getCrash();
        baseAllAppsIconSizeBase = AppSettings.get().getIconSize();

        try {
            File file = new File(application.getFilesDir(), "CMM2_crash");
            // The result of mkdirs is not checked, so a failed directory creation surfaces only
            // later in Crash.onStart or the handler.
            if (!file.exists())
                file.mkdirs();
            Crash.onStart(application.getApplicationContext(), file, application.getString(com.welrovan.smart.android.beta.widget.R.string.version_name));
            // The instanceof check keeps a repeated call from installing a second
            // CustomExceptionHandler.
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
                Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(application.getApplicationContext(), file.getAbsolutePath(), application.getString(com.welrovan.smart.android.beta.widget.R.string.version_name)));
            }
        } catch (Exception ignored) {

        }

        if (ENABLE_NEWS_FEED_ON_LEFT()) NewsLayout.initTaboola();
    }
}
