package com.welrovan.smart.android.beta.search.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and switches the system toggles of the lock's control panel. A switch that the system
 * refuses (a missing permission, no such radio) leaves the state as it was.
 */
public class TogglesHandler {
    private final Context mContext;

    public TogglesHandler(Context context) {
        mContext = context;
    }

    /** One of AudioManager's RINGER_MODE_SILENT (0), VIBRATE (1) or NORMAL (2). */
    public int getSoundMode() {
        return ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    /** Silent needs do-not-disturb access from API 24. */
    public void setSoundMode(int mode) {
        try {
            ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        } catch (SecurityException ignored) {
        }
    }

    public boolean getBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The panel offers it below API 30 only. */
    @SuppressWarnings("MissingPermission")
    public void setBluetoothState(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (adapter == null) return;
            if (enabled) adapter.enable();
            else adapter.disable();
        } catch (SecurityException ignored) {
        }
    }

    public boolean getWifiState() {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    /** The panel offers it below API 29 only; later the system ignores it. */
    public void setWifiState(boolean enabled) {
        WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) wifi.setWifiEnabled(enabled);
    }

    public boolean getAutorotationState() {
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /** Needs the write-settings permission. */
    public void setAutorotationState(boolean enabled) {
        try {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
        } catch (SecurityException ignored) {
        }
    }
}
