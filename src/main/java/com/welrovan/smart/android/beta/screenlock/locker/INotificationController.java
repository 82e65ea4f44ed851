/*
 * Base for the lock screen's notification list. init records the view controller and the lock
 * view's notification container, then hands over to the subclass's initList. The remaining
 * abstract methods are the hooks through which the lock passes on new and removed notifications,
 * refreshes and teardown.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.smart.android.beta.widget.R;

/**
 * The notification list of the lock screen, shown in the lock view's notification container.
 */
public abstract class INotificationController {
    protected final Context mContext;
    protected ViewGroup container;
    protected LockScreenViewController lsViewController;

    public INotificationController(Context context) {
        mContext = context;
    }

    public void init(ServiceLayout root, ScreenLockImpl lock, boolean isSecured, LockScreenViewController controller) {
        lsViewController = controller;
        container = root.findViewById(R.id.lock_notifications);
        // Called last, so a subclass's initList can already use container and lsViewController.
        initList(lock, root, isSecured);
    }

    public abstract void initList(ScreenLock lock, View root, boolean isSecured);

    public abstract void update();

    public abstract void onRemoved(StatusBarNotification sbn);

    public abstract void onNewNotificationPosted(StatusBarNotification sbn, boolean bulk);

    public abstract void unregister();
}
