package com.welrovan.smart.android.beta.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

import com.welrovan.smart.android.beta.screenlock.locker.ScreenLock;
import com.welrovan.smart.android.beta.screenlock.locker.ScreenLockImpl;
import com.welrovan.smart.android.beta.settings.LockSetting;

/**
 * Keeps the lock screen: screen off and on reach only a registered receiver, so this service
 * holds one and shows the lock on screen off while it is enabled in the lock settings.
 */
public class ScreenRecieverService extends Service implements INotificationService {

    private ScreenLock screenLock;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (!LockSetting.get().isLockScreenEnable()) {
                    stopSelf();
                    return;
                }
                if (screenLock == null) screenLock = new ScreenLockImpl(ScreenRecieverService.this, ScreenRecieverService.this);
                screenLock.onScreenOff();
            } else if (screenLock != null) {
                screenLock.onScreenOn();
            }
        }
    };

    public static void startService(Context context) {
        context.startService(new Intent(context, ScreenRecieverService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        if (screenLock != null) screenLock.onStop(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Binds the listener again; once connected it hands every listener the full list. */
    @Override
    public void onUpdateAll() {
        NotificationListenerService.requestRebind(new ComponentName(this, NLService.class));
    }

    /** Nothing can be cleared without the listener: it is bound again, which refreshes the list. */
    @Override
    public void onClearAll() {
        onUpdateAll();
    }
}
