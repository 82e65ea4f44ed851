package com.welrovan.smart.android.beta.screenlock;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.notification.NotificationListener;
import com.welrovan.smart.android.beta.settings.LockSetting;

/**
 * The notification listener, with the rule for which notifications the lock screen leaves out.
 */
public class BaseNLService extends NotificationListener {

    public enum BlackListType {NONE, DISABLED, ONGOING}

    /**
     * DISABLED while lock-screen notifications are off in the lock settings, ONGOING for a
     * notification that cannot be cleared unless ongoing ones are on.
     */
    public static BlackListType isBlack(Context context, StatusBarNotification sbn) {
        LockSetting setting = LockSetting.get();
        if (!setting.isNotificationEnabled()) return BlackListType.DISABLED;
        if (!sbn.isClearable() && !setting.isNotificationOnGoingEnabled()) return BlackListType.ONGOING;
        return BlackListType.NONE;
    }
}
