/*
 * Keeps two flags in prefs file welcome_wizard: shown, set when onLoadComplete shows the
 * set-default dialog, and notified, set when showNotification posts its reminder. The reminder can
 * only follow a shown welcome, each step happens once, and neither happens when this launcher is
 * already the default home. getNotificationChannelId supplies the channel the reminder posts to.
 */
package com.welrovan.smart.android.beta.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welrovan.smart.android.beta.config.HomeUtils;
import com.welrovan.smart.android.beta.widget.R;

/**
 * Welcomes the user once home has loaded by offering to make the launcher the default home, and
 * reminds once by a notification when that was declined.
 */
public class WelcomeWizard {

    private static final String PREFS = "welcome_wizard";
    /**
     * A fixed id, so a later notify with it replaces the reminder.
     */
    private static final int NOTIFICATION_ID = 7301;

    /** True when the welcome was shown now, so that nothing else opens over it. */
    public static boolean onLoadComplete(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("shown", false) || HomeUtils.isDefaultSet(activity)) return false;
        // Marked shown before the dialog appears, so it is not offered again even if dismissed.
        prefs.edit().putBoolean("shown", true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.welcome_title)
                .setMessage(R.string.welcome_message)
                .setPositiveButton(R.string.welcome_set_default, (dialog, which) -> HomeUtils.selectHome(activity,
                        activity.getClass(), new ComponentName(activity, activity.getClass())))
                .setNegativeButton(R.string.btn_not_now, null)
                .show();
        return true;
    }

    /** The reminder opens home with the extra "setDefault", which asks again. */
    public static void showNotification(Activity activity, Class<? extends Activity> home) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Returns without posting unless a home class is given, the welcome was shown, no reminder
        // was sent and this launcher is not yet the default.
        if (home == null || !prefs.getBoolean("shown", false) || prefs.getBoolean("notified", false)
                || HomeUtils.isDefaultSet(activity)) {
            return;
        }
        prefs.edit().putBoolean("notified", true).apply();
        // NEW_TASK lets the notification start the home activity from outside a task.
        Intent intent = new Intent(activity, home).putExtra("setDefault", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required on newer Android; UPDATE_CURRENT puts this intent's extras
        // into an existing pending intent with request code 0.
        PendingIntent open = PendingIntent.getActivity(activity, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel is named after the welcome title.
        String channel = getNotificationChannelId(activity, "welcome", activity.getString(R.string.welcome_title));
        NotificationManagerCompat.from(activity).notify(NOTIFICATION_ID, new NotificationCompat.Builder(activity, channel)
                .setSmallIcon(activity.getApplicationInfo().icon)
                .setContentTitle(activity.getString(R.string.welcome_title))
                .setContentText(activity.getString(R.string.welcome_message))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }

    /** Makes sure the notification channel exists (Android 8 and later) and returns its id. */
    public static String getNotificationChannelId(Context context, String id, String name) {
        // Channels exist from Android 8; before it the id is only returned and the builder ignores
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return id;
    }
}
