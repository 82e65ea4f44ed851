/*
 * Callback contract for a lock screen: lifecycle and screen-state hooks, show and hide, a slot for
 * a pending shortcut PendingIntent, and access to the notification service, flashlight controller
 * and notification clicks.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.app.PendingIntent;

import com.welrovan.smart.android.beta.screenlock.INotificationService;
import com.welrovan.smart.android.beta.search.utils.FlashlightController;

public interface ScreenLock {
     void onStart();
     void onScreenOn();
     void onScreenOff();
     void onStop(boolean launch);

     void hide();

     void show();

     boolean isNull();
     INotificationService getService();

     void setPendingIntent(PendingIntent contentIntent);

     FlashlightController getFlashLightController();
     void setNotificationClick(String pkg, PendingIntent intent);

}
