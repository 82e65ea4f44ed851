/*
 * Three dialogs: a one-time offer to rate the theme package in use, a prompt that runs the given
 * Runnable to open app lock settings, and a share sheet for the app's store link.
 * getRateThemePackage and showThemeRateDialog share the prefs file theme_rate, which holds one
 * true flag per package offered.
 */
package com.welrovan.smart.android.beta.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.widget.R;

/**
 * The launcher's small dialogs: rating the theme in use, the app lock's news and sharing the app.
 */
public class DialogUtils {

    private static final String PREFS_THEME_RATE = "theme_rate";

    /** The installed theme package in use while it has not been offered for rating, else null. */
    public static String getRateThemePackage(Context context) {
        AppSettings settings = AppSettings.get(context);
        String pack = settings.getIconPack();
        // Only a non-empty package theme other than the launcher itself and system_theme can be
        // offered.
        if (!"package".equals(settings.getIconPackType()) || pack.isEmpty()
                || pack.equals(context.getPackageName()) || "system_theme".equals(pack)) {
            return null;
        }
        // A package already flagged in theme_rate is not offered again.
        return context.getSharedPreferences(PREFS_THEME_RATE, Context.MODE_PRIVATE).getBoolean(pack, false) ? null : pack;
    }

    /** Offered once per theme: rating opens its store page. */
    public static void showThemeRateDialog(Activity activity, String packageName) {
        // The flag is set before the dialog shows, so a dismissal counts as the one offer too.
        activity.getSharedPreferences(PREFS_THEME_RATE, Context.MODE_PRIVATE).edit().putBoolean(packageName, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.theme_rate_title)
                .setMessage(R.string.theme_rate_message)
                .setPositiveButton(R.string.btn_rate, (dialog, which) -> ThemeUtils.openMarketPackage(activity, packageName))
                .setNegativeButton(R.string.btn_not_now, null)
                .show();
    }

    /**
     * The positive button hands the choice back through openSettings; dismissing does nothing.
     */
    public static void showAppLockDialog(Activity activity, Runnable openSettings) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.applock_promo_title)
                .setMessage(R.string.applock_promo_message)
                .setPositiveButton(R.string.applock_promo_open, (dialog, which) -> openSettings.run())
                .setNegativeButton(R.string.btn_not_now, null)
                .show();
    }

    public static void openSocialDialog(Activity activity) {
        // The shared text is the app's store link built from its own package name.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        new AlertDialog.Builder(activity)
                .setTitle(R.string.social_title)
                .setMessage(R.string.social_message)
                .setPositiveButton(R.string.btn_share, (dialog, which) -> activity.startActivity(Intent.createChooser(share, null)))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
