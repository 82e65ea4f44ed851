/*
 * Each field is read from the StatusBarNotification once, when the info is built. Equality and
 * hashing use only notificationKey, so a list or set matches an info rebuilt for the same
 * notification.
 */
package com.welrovan.smart.android.beta.view

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.drawable.Drawable
import android.service.notification.StatusBarNotification

/**
 * One notification as the lock screen lists it. Two infos are equal when they stand for the same
 * notification key.
 */
class LockNotificationInfo(context: Context, sbn: StatusBarNotification) {
    val notificationKey: String = sbn.key
    val intent: PendingIntent? = sbn.notification.contentIntent
    val title: CharSequence? = sbn.notification.extras.getCharSequence(Notification.EXTRA_TITLE)
    val text: CharSequence? = sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)
    /**
     * A failed icon load gives null instead of an exception.
     */
    val icon: Drawable? = runCatching { sbn.notification.smallIcon?.loadDrawable(context) }.getOrNull()
    private val clearable = sbn.isClearable

    fun canDismiss(): Boolean = clearable

    override fun equals(other: Any?): Boolean = other is LockNotificationInfo && other.notificationKey == notificationKey

    override fun hashCode(): Int = notificationKey.hashCode()
}
