// Plain stand-in for Launcher3's NotificationListener, written for this project: the notification listener service
// (the project's NLService builds on it); it hands posted and removed notifications, and full lists, to the
// registered lock-screen listeners.
package com.android.launcher3.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.util.PackageUserKey;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationListener extends NotificationListenerService {

    public interface LockNotificationsChangedListener {
        void onNotificationPosted(PackageUserKey postedPackageUserKey, StatusBarNotification notification);

        void onNotificationRemoved(PackageUserKey removedPackageUserKey, StatusBarNotification notification);

        void onNotificationFullRefresh(List<StatusBarNotification> activeNotifications);
    }

    private static final List<LockNotificationsChangedListener> sLockListeners = new CopyOnWriteArrayList<>();
    private static NotificationListener sConnectedInstance;

    public static NotificationListener getInstanceIfConnected() {
        return sConnectedInstance;
    }

    /**
     * Registers the listener; when the service is connected it gets the current notifications at once and true is
     * returned, else false (and it gets them once the service connects).
     */
    public static boolean addLockNotificationsChangedListener(LockNotificationsChangedListener listener) {
        if (!sLockListeners.contains(listener)) sLockListeners.add(listener);
        NotificationListener instance = sConnectedInstance;
        if (instance == null) return false;
        instance.refreshNotifications();
        return true;
    }

    public static void removeLockNotificationsChangedListener(LockNotificationsChangedListener listener) {
        sLockListeners.remove(listener);
    }

    /** Sends the current notifications to every listener. */
    public void refreshNotifications() {
        StatusBarNotification[] active = getActiveNotifications();
        List<StatusBarNotification> list = Arrays.asList(active == null ? new StatusBarNotification[0] : active);
        for (LockNotificationsChangedListener listener : sLockListeners) listener.onNotificationFullRefresh(list);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sConnectedInstance = this;
        refreshNotifications();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        sConnectedInstance = null;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        for (LockNotificationsChangedListener listener : sLockListeners) {
            listener.onNotificationPosted(PackageUserKey.fromNotification(sbn), sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        for (LockNotificationsChangedListener listener : sLockListeners) {
            listener.onNotificationRemoved(PackageUserKey.fromNotification(sbn), sbn);
        }
    }
}
