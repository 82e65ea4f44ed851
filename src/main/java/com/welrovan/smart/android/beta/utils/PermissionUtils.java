package com.welrovan.smart.android.beta.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.beta.snakegame.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests of the permissions the launcher works with: the runtime ones (storage below
 * API 33, notifications from 33, contacts for search) and the special ones the lock screen needs
 * (drawing over apps, writing settings, notification access).
 */
public class PermissionUtils {

    public static final boolean ATLEAST_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    public static final int REQUEST_STORAGE = 986;
    public static final int REQUEST_NORMAL = 987;
    public static final int REQUEST_SEARCH = 988;
    public static final int REQUEST_POST_NOTIFICATION = 989;
    public static final int REQUEST_OVERDRAW = 993;
    public static final int REQUEST_WRITE_SETTINGS = 994;
    public static final int REQUEST_NOTIFICATION_ACCESS = 996;

    /** When the last runtime request was made, and how many have been made in this process. */
    public static long requestPermissionTime = 0;
    public static int requestPermissionCounter = 0;

    public enum PermissionState {ENABLE, DISABLE}

    public interface IOnPermissionActivity {
        boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults);

        boolean onActivityResultHandle(int requestCode, int resultCode, Intent data);
    }

    public interface SplashCallback {
        void requestSplashPermissions();

        /** Goes on without the permissions. */
        void start();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionState checkPermission(Context context, String permission) {
        return hasPermission(context, permission) ? PermissionState.ENABLE : PermissionState.DISABLE;
    }

    /**
     * The runtime permissions still missing. Storage is needed on API 23 to 32; the notification
     * permission (API 33 and up) is asked once: after a request the user's answer stands.
     */
    private static String[] missingRuntime(Context context, boolean requested) {
        List<String> missing = new ArrayList<>();
        if (ATLEAST_M && Build.VERSION.SDK_INT <= 32 && !hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!requested && Build.VERSION.SDK_INT >= 33 && !hasPermission(context, Manifest.permission.POST_NOTIFICATIONS)) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        return missing.toArray(new String[0]);
    }

    public static boolean hasAllPermissionNoLock(Context context, boolean requested) {
        return missingRuntime(context, requested).length == 0;
    }

    /** The runtime permissions; with the lock screen they are the same as without it. */
    public static boolean hasAllPermissionEnabled(Context context, boolean requested) {
        return hasAllPermissionNoLock(context, requested);
    }

    /** The runtime permissions and the special ones of the lock screen. */
    public static boolean hasAllPermission(Context context, boolean requested) {
        return hasAllPermissionNoLock(context, requested) && canDraw(context) && canWrite(context) && hasNotification(context);
    }

    public static boolean canDraw(Context context) {
        return !ATLEAST_M || Settings.canDrawOverlays(context);
    }

    /** The lock screen is drawn over other apps. */
    public static boolean canDrawLock(Context context) {
        return canDraw(context);
    }

    public static boolean canWrite(Context context) {
        return !ATLEAST_M || Settings.System.canWrite(context);
    }

    public static boolean hasNotification(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean isBatteryOptimizationDisabled(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !ATLEAST_M || pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isCallable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static Intent getIntentForNotificationAccess(Context context) {
        return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    }

    private static void request(Activity activity, String[] permissions, int requestCode) {
        requestPermissionTime = System.currentTimeMillis();
        requestPermissionCounter++;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Asks for storage (API 23 to 32) when it is missing. True when a request was made.
     */
    public static boolean onWallpaperPermission(Activity activity) {
        if (ATLEAST_M && Build.VERSION.SDK_INT <= 32 && !hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            request(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return true;
        }
        return false;
    }

    public static void onSearchPermissionRequest(Activity activity) {
        request(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_SEARCH);
    }

    public static void onApplyPostNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= 33 && !hasPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            request(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATION);
        }
    }

    /**
     * Asks for the missing runtime permissions. Once they were asked and one can no longer be
     * asked, the app's settings are offered instead, and "not now" runs onSkip. With nothing
     * missing, onSkip runs at once.
     */
    public static void requestAllNormalPermissions(Activity activity, boolean requested, Runnable onSkip) {
        String[] missing = missingRuntime(activity, requested);
        if (missing.length == 0) {
            if (onSkip != null) onSkip.run();
            return;
        }
        boolean canAsk = !requested;
        for (String permission : missing) {
            canAsk |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (canAsk) {
            request(activity, missing, REQUEST_NORMAL);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_desc_settings)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton(R.string.btn_not_now, (dialog, which) -> {
                    if (onSkip != null) onSkip.run();
                })
                .create().show();
    }

    public static void onApplyAllPermissionRequestNoLock(Activity activity, boolean requested, Runnable onSkip) {
        requestAllNormalPermissions(activity, requested, onSkip);
    }

    /**
     * Explains the special permissions of the lock screen; "continue" opens the settings screen of
     * the first one missing (the results then walk through the others), "not now" runs onSkip.
     */
    public static void openOtherPermissionAlert(Activity activity, Runnable onSkip) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title_other)
                .setMessage(R.string.permission_desc_other)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> {
                    if (!canDraw(activity)) {
                        startOverdraw(activity);
                    } else if (!canWrite(activity)) {
                        startWrite(activity);
                    } else if (!hasNotification(activity)) {
                        activity.startActivityForResult(getIntentForNotificationAccess(activity), REQUEST_NOTIFICATION_ACCESS);
                    } else if (onSkip != null) {
                        onSkip.run();
                    }
                })
                .setNegativeButton(R.string.btn_not_now, (dialog, which) -> {
                    if (onSkip != null) onSkip.run();
                })
                .create().show();
    }

    public static void startOverdraw(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERDRAW);
    }

    public static void startWrite(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())), REQUEST_WRITE_SETTINGS);
    }

    public static void showNotificationDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title_other)
                .setMessage(R.string.permission_desc_other)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> activity.startActivityForResult(
                        getIntentForNotificationAccess(activity), REQUEST_NOTIFICATION_ACCESS))
                .setNegativeButton(R.string.btn_not_now, null)
                .create().show();
    }

    /**
     * Explains why the permissions are asked; "continue" asks for them, "not now" goes on without.
     */
    public static void showReadMoreDialog(Activity activity, SplashCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_desc_read_more)
                .setPositiveButton(R.string.btn_continue, (dialog, which) -> callback.requestSplashPermissions())
                .setNegativeButton(R.string.btn_not_now, (dialog, which) -> callback.start())
                .create().show();
    }

    /**
     * True for the results of the requests made here, which their callers then handle.
     */
    public static boolean onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        return requestCode >= REQUEST_STORAGE && requestCode <= REQUEST_POST_NOTIFICATION;
    }
}
