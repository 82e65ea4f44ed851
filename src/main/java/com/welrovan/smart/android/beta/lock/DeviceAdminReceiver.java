/*
 * Registers the app's device-admin receiver and opens the system screen that asks the user to
 * grant it admin rights. When the user tries to deactivate it, the system shows a warning text
 * supplied here.
 */
package com.welrovan.smart.android.beta.lock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welrovan.smart.android.beta.snakegame.R;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    public DeviceAdminReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent){
        // The system shows this string in its confirmation dialog before the admin is deactivated.
        return context.getString(R.string.double_tap_to_lock_disable_warning);
    }

    /**
     * Returns true once the request screen has been started and false if building or starting the
     * intent throws. The user's choice reaches the host's onActivityResult later, under request
     * code 12.
     */
    public static boolean openDeviceAdmin(Activity host){
        try {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, host.getString(R.string.pref_dm_explanation));
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                    new ComponentName(host, DeviceAdminReceiver.class));
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_NO_HISTORY);

            //Start the Activity
            host.startActivityForResult(intent, 12);
            return true;

        } catch (Exception e){
            return false;
        }
    }
}
