/*
 * Turns the integer action codes below into launcher operations through a LauncherGestureCallback
 * that the launcher host implements, and reports whether onAction handled the code. Locking the
 * screen depends on the API level. Below Android P it uses the device-admin lockNow. From P on it
 * prefers a broadcast to the app's accessibility-based lock and falls back to device admin. When
 * neither permission is granted, the user is led to grant one. The static helpers let other code
 * check or drop those permissions the same way.
 */
package com.welrovan.smart.android.beta.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;

import com.welrovan.smart.android.beta.lock.AccessibilityUtils;
import com.welrovan.smart.android.beta.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.wizard.CustomToast;

public class LauncherAction {

    /**
     * Codes accepted by onAction; ACTION_NONE and any value not listed make it return false.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_LOCK = 1;
    public static final int ACTION_BOOST = 2;
    public static final int ACTION_OPEN_SEARCH = 3;
    public static final int ACTION_SHOWAPPS = 4;
    public static final int ACTION_NOTIFICATION = 5;
    public static final int ACTION_THEME = 6;
    public static final int ACTION_SETTINGS = 7;
    public static final int ACTION_SHOWMENU = 8;
    public static final int ACTION_SYSTEM_SETTINGS = 9;
    public static final int ACTION_WALLPAPER = 10;
    public static final int ACTION_NOTIFICATION_SWITCH = 11;

    /**
     * From Android P on, this checks whether the accessibility service is enabled, not device
     * admin; below P it checks device admin. Any exception counts as not enabled.
     */
    public static boolean isDeviceAdminEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return AccessibilityUtils.Companion.isAccessibilityServiceEnabled(context);
            } else {
                return isDeviceAdminEnabledOnly(context);
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Checks the device-admin receiver directly on every API level; the lock path uses it as a
     * fallback on P and above when the accessibility service is not running.
     */
    public static boolean isDeviceAdminEnabledOnly(Context context) {
        try {
            final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
            final ComponentName deviceAdmin = new ComponentName(context, DeviceAdminReceiver.class);
            return devicePolicyManager.isAdminActive(deviceAdmin);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * On P and above it returns true without touching device admin. Below P it removes the admin
     * and returns true only if the admin was active. It returns false otherwise or on any
     * exception.
     */
    public static boolean setDeviceAdminDeactivated(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return true;
            } else {
                final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity
                        .getSystemService(Context.DEVICE_POLICY_SERVICE);
                final ComponentName deviceAdmin = new ComponentName(activity, DeviceAdminReceiver.class);
                if (devicePolicyManager.isAdminActive(deviceAdmin)) {
                    devicePolicyManager.removeActiveAdmin(deviceAdmin);
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean onAction(int action, LauncherGestureCallback launcher) {
        // Checked before the switch, so no code, not even ACTION_NONE, runs while the callback is
        // missing or the launcher is in overview mode.
        if (launcher == null || launcher.isInOverviewMode()) {
            return false;
        }
        switch (action) {
            case ACTION_NONE:
                break;
            case ACTION_BOOST:
                // Several callbacks get the source text "Gesture" to tell them how the action was
                // started.
                launcher.boost("Gesture");
                return true;
            case ACTION_LOCK:

                // Below P, "enabled" means device admin is active, so lockNow runs. From P on, it
                // means the accessibility service is enabled. If that service is running, a
                // broadcast is sent. If it is not, admin lockNow is used when admin is active, and
                // otherwise a dialog asks for admin rights.
                Activity activity = launcher.activity();
                if (isDeviceAdminEnabled(activity)) {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) launcher.activity()
                                    .getSystemService(Context.DEVICE_POLICY_SERVICE);
                            devicePolicyManager.lockNow();
                        } else {
                            if (AccessibilityUtils.Companion.isAccessibilityServiceRunning(launcher.activity())) {
                                // setPackage limits the broadcast to receivers in this app's own
                                // package.
                                launcher.activity().sendBroadcast(new Intent("com.welrovan.smart.android.beta.lock.ACTION_LOCK_SCREEN").setPackage(launcher.activity().getPackageName()));
                            } else {
                                if (isDeviceAdminEnabledOnly(activity)) {
                                    final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) launcher.activity().getSystemService(Context.DEVICE_POLICY_SERVICE);
                                    devicePolicyManager.lockNow();
                                } else {
                                    // The positive button opens the system screen for adding a
                                    // device admin, naming DeviceAdminReceiver and showing the
                                    // explanation text, then shows a toast. Failures inside the
                                    // button handler are swallowed.
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.pref_dm_alert_title)
                                            .setMessage(R.string.pref_dm_alert_message)
                                            .setPositiveButton(R.string.btn_allow, (dialog, which) -> {
                                                try {
                                                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, launcher.activity().getString(R.string.pref_dm_explanation));
                                                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, DeviceAdminReceiver.class));
                                                    activity.startActivityForResult(intent, 12);
                                                    new CustomToast.Builder(activity).setMessage(R.string.toast_device_admin_required).center().show();
                                                } catch (Exception ignored) {
                                                }
                                            }).create().show();

                                }
                            }

                        }
                        // True means the gesture was handled, even when only a dialog was shown
                        // and the screen did not lock; an exception from any branch gives false.
                        return true;
                    } catch (Exception ignored) {
                        return false;
                    }
                } else {

                    // Neither permission is granted. From P on, AccessibilityUtils handles the
                    // prompt; below P the same device-admin dialog as above is shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        AccessibilityUtils.Companion.handleAccessibility(activity, R.string.pref_accessibility_alert_message, null);
                        return true;
                    } else {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.pref_dm_alert_title)
                                .setMessage(R.string.pref_dm_alert_message)
                                .setPositiveButton(R.string.btn_allow, (dialog, which) -> {
                                    try {
                                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, launcher.activity().getString(R.string.pref_dm_explanation));
                                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, DeviceAdminReceiver.class));
                                        activity.startActivityForResult(intent, 12);
                                        new CustomToast.Builder(activity).setMessage(R.string.toast_device_admin_required).center().show();
                                    } catch (Exception ignored) {
                                    }
                                }).create().show();
                        return true;
                    }
                }
            case ACTION_SHOWAPPS:
                launcher.showAppDrawer();
                return true;
            case ACTION_OPEN_SEARCH:
                launcher.openSearch("Gesture");
                return true;
            case ACTION_NOTIFICATION:
                try {
                    // StatusBarManager is reached by reflection through the "statusbar" system
                    // service; if the class, method or call fails, the action reports false.
                    Class.forName("android.app.StatusBarManager")
                            .getMethod("expandNotificationsPanel")
                            .invoke(launcher.activity().getSystemService("statusbar"));
                    return true;
                } catch (Exception ignored) {
                    return false;
                }
            case ACTION_NOTIFICATION_SWITCH:
                try {
                    // Same reflective route as above, but expandSettingsPanel opens the
                    // quick-settings panel rather than the notification list.
                    Class.forName("android.app.StatusBarManager")
                            .getMethod("expandSettingsPanel")
                            .invoke(launcher.activity().getSystemService("statusbar"));
                    return true;
                } catch (Exception ignored) {
                    return false;
                }
            case ACTION_WALLPAPER:
                launcher.startWallpaper("Gesture");
                return true;
            case ACTION_THEME:
                launcher.startThemesActivity("Gesture");
                return true;
            case ACTION_SETTINGS:
                launcher.startLauncherSettings("Gesture");
                return true;
            case ACTION_SYSTEM_SETTINGS:
                launcher.startSettings();
                return true;
            case ACTION_SHOWMENU:
                launcher.showMenu("Gesture");
                return true;
        }
        // Reached by ACTION_NONE, which breaks out of the switch, and by any unknown code.
        return false;
    }

    /**
     * Holds a partial wake lock, which keeps the CPU running, for at most 5000 ms, and posts its
     * release after the same delay. new Handler() binds to the calling thread's Looper, so this
     * must run on a thread that has one, such as the main thread.
     */
    public static void lockScreen(Activity activity) {
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CMMLauncher2.0::TurnOffScreen");
        mWakeLock.acquire(5000);
        new Handler().postDelayed(mWakeLock::release, 5000);
    }

    /**
     * Implemented by the launcher host. onAction first calls isInOverviewMode, uses activity() for
     * system services, dialogs and broadcasts, and calls one action method for each code.
     */
    public interface LauncherGestureCallback {
        boolean isInOverviewMode();

        Class<? extends Activity> getActivityClass();

        Activity activity();

        void showAppDrawer();

        void openSearch(String source);

        void openSearchSettings(String source);

        void boost(String source);

        void openAppLockSetting();

        void startThemesActivity(String source);

        void startLauncherSettings(String source);

        void startSettings();

        void startWallpaper(String source);

        void showMenu(String source);

        void onNotificationAccess(int act);
    }
}
