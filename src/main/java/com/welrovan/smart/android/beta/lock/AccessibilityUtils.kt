/*
 * Static helpers for the app-lock accessibility service. One set checks whether the service is
 * listed in the secure enabled-services setting and whether it appears among running services.
 * invalidateAccessibilityService chains those checks and calls startService only when the service
 * is enabled but not running. handleAccessibility shows a confirmation dialog that requires a
 * ticked checkbox before it runs a caller action or opens the system accessibility settings.
 * isServiceRunningBind is shared mutable state, but this file only reads it into log messages.
 */
package com.welrovan.smart.android.beta.lock

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.welrovan.smart.android.beta.widget.R
import com.welrovan.smart.android.beta.wizard.CustomToast

class AccessibilityUtils {

    companion object {

        private const val TAG = "LockAcc...Service"

        /**
         * Read here only inside log messages; nothing in this class assigns it.
         */
        var isServiceRunningBind = false

        private fun loge(message: String) {
            Log.e(TAG, message)
        }

        const val  ACTION_PACKAGE_FILTER = "com.welrovan.smart.android.beta.lock.ACTION_PACKAGE_FILTER"

        const val  ACTION_LOCKED = "com.welrovan.smart.android.beta.lock.ACTION_LOCKED"

        const  val ACTION_LOCK = "com.welrovan.smart.android.beta.lock.ACTION_LOCK_SCREEN"

        fun isAccessibilityServiceEnabled(context: Context): Boolean {
            return try {
                // Builds the flattened component name "package/class" and matches it as a
                // substring of the colon-separated enabled-services list. For package "a.b" the
                // string is
                // "a.b/com.welrovan.smart.android.beta.applock.LockAccessibilityService".
                val service = context.packageName + "/com.welrovan.smart.android.beta.applock.LockAccessibilityService"
                val enabled =
                    Settings.Secure.getString(
                        context.contentResolver,
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                    )
                enabled != null && enabled.contains(service)
            } catch (e: Exception) {
                // A null setting returns false above. Any exception, such as a missing content
                // resolver, also reports not enabled.
                false
            }
        }

        fun isAccessibilityServiceRunning(context: Context): Boolean {
            return try {
                // If the service class cannot be loaded, the thrown ClassNotFoundException is
                // caught below and the result is false.
                val accessibilityClass = Class.forName("com.welrovan.smart.android.beta.applock.LockAccessibilityService")

                return (accessibilityClass != null && isRunningService(context, accessibilityClass));

            } catch (e: Exception) {
                false
            }
        }

        /**
         * Unlike the check methods, Class.forName here is not wrapped, so a missing class reaches
         * the caller as ClassNotFoundException.
         */
        @Throws(ClassNotFoundException::class)
        fun invalidateAccessibilityService(context: Context) {

            if (!isAccessibilityServiceEnabled(context)) {
                loge("invalidateAccessibilityService:Not Enabled $isServiceRunningBind")
                return;
            }

            val accessibilityClass = Class.forName("com.welrovan.smart.android.beta.applock.LockAccessibilityService")

            if (accessibilityClass == null) {
                loge("invalidateAccessibilityService:Error to parse Service $isServiceRunningBind")
                return
            }

            if (!isRunningService(context,accessibilityClass)) {
                loge("invalidateAccessibilityService:Not Running-> $isServiceRunningBind")
                try {
                    // Explicit intent with the accessibility SERVICE_INTERFACE action, targeted at
                    // the service class in this package. A refused start is logged and swallowed.
                    context.startService(
                        Intent(AccessibilityService.SERVICE_INTERFACE)
                            .setClass(context, accessibilityClass)
                            .setPackage(context.packageName)
                    )
                } catch (e: Exception) {
                    loge("Error in launching:Service Manually $isServiceRunningBind")
                    e.printStackTrace()
                }
            } else {
                loge("invalidateAccessibilityService:Already running $isServiceRunningBind")
            }
        }

        /**
         * Compares fully qualified class names against every running service. On Android 8.0 and
         * later, getRunningServices lists only the caller's own services, which still covers this
         * app's service.
         */
        private fun isRunningService(context: Context, serviceClass: Class<*>): Boolean {
            return try {
                val manager = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                    if (serviceClass.name == service.service.className) {
                        return true
                    }
                }
                return false
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Does nothing for a null activity or below Android P.
         */
        fun handleAccessibility(ac: Activity?, messageId: Int, runnable: Runnable?) {

            if (ac == null)
                return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val dialogView = ac.layoutInflater.inflate(R.layout.alert_checkbox_message, null);
                val message_text = dialogView.findViewById<TextView>(R.id.txt_message);
                val check_layout = dialogView.findViewById<LinearLayout>(R.id.lin_check_yes);
                val check_state = dialogView.findViewById<CheckBox>(R.id.check_yes);
                // Tapping anywhere on the checkbox row toggles the checkbox.
                check_layout.setOnClickListener(View.OnClickListener { check_state.toggle() });

                message_text.setText(messageId);

                val btn_yes_ = dialogView.findViewById<Button>(R.id.btn_yes);
                val btn_no_ = dialogView.findViewById<Button>(R.id.btn_no);
                val builder = AlertDialog.Builder(ac).setTitle(com.welrovan.smart.android.beta.snakegame.R.string.pref_accessibility_alert_title)
                        .setView(dialogView);

                val mDialog = builder.create();
                // Showing is posted to the UI thread. The button listeners are attached to the
                // dialog's view regardless, and they act once it is visible.
                ac.runOnUiThread { mDialog.show() }

                btn_no_.setOnClickListener {
                    mDialog.cancel();
                }

                btn_yes_.setOnClickListener {
                    // Yes without the checkbox ticked only shows a toast, and the dialog stays
                    // open.
                    if (!check_state.isChecked) {
                        Toast.makeText(ac, com.welrovan.smart.android.beta.snakegame.R.string.toast_accessibility, Toast.LENGTH_LONG).show();
                        return@setOnClickListener
                    } else {
                        try {


                            // A supplied runnable replaces the default action of opening
                            // accessibility settings.
                            if (runnable != null) {
                                runnable.run();
                            } else {
                                openAccessibilitySettings(ac)
                            }

                            // An exception from the runnable or the settings launch is swallowed
                            // before cancel is reached, so the dialog stays open.
                            CustomToast.Builder(ac).setMessage(com.welrovan.smart.android.beta.snakegame.R.string.toast_accessibility_required).center().show();
                            mDialog.cancel();


                        } catch (e: Exception) {

                        }

                    }

                }
            }
        }

        fun getAccessibilitySettingsIntent(): Intent {
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack
            // and the recents list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            return intent;
        }

        fun openAccessibilitySettings(context: Activity) {
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The result comes back to this activity's onActivityResult with request code 12.
            context.startActivityForResult(intent, 12);
        }
    }
}
