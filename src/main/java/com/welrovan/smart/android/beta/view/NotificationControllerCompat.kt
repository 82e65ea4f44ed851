/*
 * Keeps one shared map of lock-screen notifications, grouped by package, user and app label, and
 * shows it through a RecyclerView adapter inside `container`. `initList` must run first: it
 * inflates the layout, clears the map, creates the adapter and registers for listener callbacks,
 * and most callbacks return early while the adapter is null. The posted, removed and full-refresh
 * callbacks edit the map and then call `updateUI`. `updateUI` switches the container and clear-all
 * visibility on the main thread and reloads the adapter. Swipe-left and the clear-all button
 * cancel notifications through `NotificationListener`, and both are blocked while the control
 * panel is open.
 */
package com.welrovan.smart.android.beta.view

import android.content.Context
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.notification.NotificationListener
import com.android.launcher3.util.PackageUserKey
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.screenlock.BaseNLService
import com.welrovan.smart.android.beta.screenlock.locker.INotificationController
import com.welrovan.smart.android.beta.screenlock.locker.ScreenLock
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.view.LockNotificationAdapter.LockPackageUserKey
import com.welrovan.smart.android.beta.view.LockNotificationAdapter.NotificationViewHolder

/**
 * Shows the lock screen notifications in a list, grouped by package and user.
 */
class NotificationControllerCompat(context: Context) : INotificationController(context),
        NotificationListener.LockNotificationsChangedListener {
    /**
     * Used only by getAppName to look up the app label for each group key.
     */
    private val packageManager: PackageManager = context.packageManager
    /**
     * Recycler view to display notification on lock
     */
    private var listRecyclerView: RecyclerView? = null

    /**
     * Adapter to allow display notifications on lock
     */
    private var adapter: LockNotificationAdapter? = null

    /**
     * A simple Touch helper call back to control swipe events
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        // Swiping is allowed only to the left, only for notification holders whose canDismiss is
        // true, and only while the control panel is closed; every other case returns 0.
        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            if (lsViewController.isControlPanelOpen()) {
                return 0
            } else if (viewHolder is NotificationViewHolder && viewHolder.canDismiss()) {
                return ItemTouchHelper.LEFT
            }
            return 0
        }

        // Returns false while the panel is open and canDismiss for notification holders; any other
        // holder type returns true.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            if (lsViewController.isControlPanelOpen()) {
                return false
            } else if (viewHolder is NotificationViewHolder) {
                return viewHolder.canDismiss()
            }
            return true
        }

        // A swipe that finds no connected listener, or that throws, rebinds the row with
        // notifyItemChanged so it returns to its place instead of vanishing.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (lsViewController.isControlPanelOpen()) {
                return
            }
            if (adapter == null) {
                Log.e("TAG", "Adapter is NULL")
                return
            }
            if (viewHolder is NotificationViewHolder) {
                val item = viewHolder.notificationItem
                if (item != null) {
                    try {
                        // The service fallback used by the click handlers is not used here;
                        // without a connected listener the swiped row is only restored.
                        val listener: NotificationListener? = NotificationListener.getInstanceIfConnected()
                        if (listener != null) {
                            listener.cancelNotification(item.notificationKey)
                            // The row is reported as removed before refreshNotifications so the
                            // adapter animates it out at its current binding position.
                            adapter!!.notifyItemRemoved(viewHolder.bindingAdapterPosition)
                            listener.refreshNotifications()
                        } else {
                            adapter!!.notifyItemChanged(viewHolder.getBindingAdapterPosition())
                        }
                    } catch (e: Exception) {
                        adapter!!.notifyItemChanged(viewHolder.getBindingAdapterPosition())
                    }
                }
            }
        }
    })

    /**
     * Clear all notification button
     */
    private var clearNotification: View? = null

    override fun initList(lock: ScreenLock, root: View, isSecured: Boolean) {
        // The container is emptied first so repeated initList calls do not stack several inflated
        // layouts.
        container.removeAllViews()
        val view: View = LayoutInflater.from(root.context).inflate(R.layout.layout_notification_compat, container, false)
        container.addView(view)

        // The map lives in the companion, so clearing it drops any groups left from an earlier
        // initList before listener callbacks fill it again.
        map.clear()

        clearNotification = view.findViewById(R.id.im_clear_all_notification)
        if (clearNotification != null) {
            // Stays hidden until updateUI finds at least one cancelable notification.
            clearNotification!!.visibility = View.INVISIBLE
        }

        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_lock_notifications)
        // A click passes the notification key only when the notification is dismissable, so a
        // non-dismissable one is opened by intent alone; the lock then opens on secured devices or
        // stops otherwise.
        adapter = LockNotificationAdapter(true) { packageUser ->
            val intent = packageUser.intent
            if (intent != null) {
                lock.setNotificationClick(
                    if (packageUser.canDismiss()) packageUser.notificationKey else null,
                    intent
                )
            }
            if (isSecured) lsViewController.openLock() else lock.onStop(true)
        }
        recyclerView.setAdapter(adapter)
        // When registration returns false, the service is asked through onUpdateAll to push all
        // notifications again.
        if (!NotificationListener.addLockNotificationsChangedListener(this)) {
            lock.getService().onUpdateAll()
        }
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // Intercepting every touch while the control panel is open keeps list rows from receiving
        // taps or swipes.
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                return lsViewController.isControlPanelOpen()
            }
        })
        this.listRecyclerView = recyclerView
        if (clearNotification != null) {
            // Cancels through the listener when it is connected and falls back to the service's
            // onClearAll otherwise; exceptions are swallowed so a click never crashes.
            clearNotification!!.setOnClickListener { v: View? ->
                try {
                    val listener: NotificationListener? = NotificationListener.getInstanceIfConnected()
                    if (listener != null) {
                        listener.cancelAllNotifications()
                        listener.refreshNotifications()
                    } else {
                        lock.getService().onClearAll()
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }

    override fun update() {
        updateUI()
    }

    override fun onRemoved(sbn: StatusBarNotification) {
        val sapKey = getLockKey(PackageUserKey.fromNotification(sbn)!!)
        val notifications = map[sapKey]
        if (notifications != null && !notifications.isEmpty()) {
            // A fresh LockNotificationInfo is built from sbn and matched against stored entries by
            // equality; only the first match is removed.
            val removed = LockNotificationInfo(mContext, sbn)
            var ourNotification: LockNotificationInfo? = null
            for (i in notifications) {
                if (i == removed) {
                    ourNotification = i
                    break
                }
            }
            if (ourNotification != null) {
                notifications.remove(ourNotification)
                // Empty groups are dropped so that map.isEmpty means no notifications, which
                // updateUI uses to hide the container.
                if (notifications.isEmpty()) {
                    map.remove(sapKey)
                } else {
                    map[sapKey] = notifications
                }
            }
        }
        updateUI()
    }

    override fun onNewNotificationPosted(sbn: StatusBarNotification, bulk: Boolean) {
        // Any blacklist type other than NONE drops the notification.
        if (BaseNLService.isBlack(mContext, sbn) !== BaseNLService.BlackListType.NONE) return  // black;
        val sapKey = getLockKey(PackageUserKey.fromNotification(sbn)!!)
        // Duplicates are detected by notificationKey; for example, two posts with key K for one
        // package leave that group at size 1, and the first entry is kept unchanged.
        val oldNotifications = if (map.containsKey(sapKey)) map[sapKey] else null
        var conflictingNotification = false
        if (oldNotifications != null) {
            for (i in oldNotifications) {
                if (i.notificationKey == sbn.key) {
                    conflictingNotification = true
                    break
                }
            }
        }
        // When the group exists, newData is that same list, so add changes the stored list in
        // place.
        var newData: MutableList<LockNotificationInfo> = oldNotifications ?: ArrayList()
        if (!conflictingNotification) {
            val notificationInfo = LockNotificationInfo(mContext, sbn)
            newData.add(notificationInfo)
        }
        map[sapKey] = newData
        // Bulk posts skip the UI refresh, so the list changes only on the next call that reaches
        // updateUI.
        if (!bulk) {
            updateUI()
        }
    }
    /**
     * Call this to remove the notification listener
     */
    override fun unregister() {
        if (adapter == null) return
        // The adapter is detached from the RecyclerView only when it holds items; the listener is
        // removed either way.
        if (adapter!!.itemCount > 0) {
            listRecyclerView?.setAdapter(null)
        }
        NotificationListener.removeLockNotificationsChangedListener(this)
    }

    private fun getLockKey(sapKey: PackageUserKey): LockPackageUserKey {
        // The app label is looked up through PackageManager on every call, so each post or removal
        // makes one lookup.
        return LockPackageUserKey(sapKey.mPackageName, sapKey.mUser, getAppName(sapKey.mPackageName))
    }

    /**
     * Unlike onNewNotificationPosted, this path always refreshes the UI, even when the key is a
     * duplicate.
     */
    override fun onNotificationPosted(pak: PackageUserKey, sbn: StatusBarNotification) {
        if (adapter == null) return
        if (BaseNLService.isBlack(mContext, sbn) !== BaseNLService.BlackListType.NONE) return  // black;
        val sapKey = getLockKey(pak)
        var notifications = map[sapKey]
        if (notifications == null) {
            notifications = ArrayList<LockNotificationInfo>()
            map[sapKey] = notifications
        }

        var conflictingNotification = false
        for (i in notifications) {
            if (i.notificationKey == sbn.key) {
                conflictingNotification = true
                break
            }
        }
        if (conflictingNotification) {
            map[sapKey] = notifications
            updateUI()
        } else {
            val notificationInfo = LockNotificationInfo(mContext, sbn)
            notifications.add(notificationInfo)
            map[sapKey] = notifications
            updateUI()
        }
    }

    override fun onNotificationRemoved(pak: PackageUserKey, sbn: StatusBarNotification) {
        if (adapter == null) return
        val sapKey = getLockKey(pak)
        val notifications = map[sapKey]
        if (notifications != null) {
            // Removal relies on LockNotificationInfo equality with a copy built from sbn; updateUI
            // runs even when nothing matched.
            if (notifications.remove(LockNotificationInfo(mContext, sbn))) {
                if (notifications.isEmpty()) {
                    map.remove(sapKey)
                } else {
                    map[sapKey] = notifications
                }
            }
        }
        updateUI()
    }

    override fun onNotificationFullRefresh(activeNotifications: List<StatusBarNotification>) {
        if (adapter == null) return
        // The map is rebuilt from scratch, and LinkedHashMap keeps groups in the order they first
        // appear in activeNotifications.
        map.clear()

        for (notification in activeNotifications) {
            if (BaseNLService.isBlack(mContext, notification) !== BaseNLService.BlackListType.NONE) {
                continue  // black;
            }

            val sapKey = getLockKey(PackageUserKey.fromNotification(notification))
            var notifications = map[sapKey]
            if (notifications == null) {
                notifications = ArrayList<LockNotificationInfo>()
                map[sapKey] = notifications
            }
            val notificationInfo = LockNotificationInfo(mContext, notification)
            notifications.add(notificationInfo)
            map[sapKey] = notifications
        }
        updateUI()
    }

    private fun updateUI() {
        if (adapter == null) return

        // The runnable reads map and adapter when it runs on the main thread, not when updateUI
        // was called.
        AppExecutors.executeOnMainThread(Runnable {
            if (map.isEmpty()) {
                if (clearNotification != null) {
                    clearNotification!!.visibility = View.INVISIBLE
                }
                container.visibility = View.INVISIBLE
            } else {
                container.visibility = View.VISIBLE
                if (clearNotification != null) {
                    // Clear-all is shown only when the adapter reports at least one cancelable
                    // notification.
                    clearNotification!!.visibility =
                            (if (adapter != null && adapter!!.hasCancelableNotifications())
                                View.VISIBLE else View.INVISIBLE)
                }
            }
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * Any lookup failure, such as an uninstalled package, is swallowed, and the initial value is
     * returned.
     */
    private fun getAppName(pack: String): String {
        var output = ""
        try {
            val applicationInfo = packageManager.getApplicationInfo(pack, 0)
            output = packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (ignored: Exception) {
        }
        return output
    }

    /**
     * Because the map is in the companion, every instance of this controller reads and writes the
     * same groups.
     */
    companion object {
        /**
         * Notifications grouped by package and user
         */
        val map: MutableMap<LockPackageUserKey, MutableList<LockNotificationInfo>> = LinkedHashMap()
    }
}
