/*
 * All rows live in one flat list that getItemCount, getItemViewType and onBindViewHolder index.
 * That list changes only in the adapter's own data observer, so it follows the map only after
 * notifyDataSetChanged, or shrinks after notifyItemRangeRemoved. Row and text colours are fixed
 * when a view is created.
 */
package com.welrovan.smart.android.beta.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.UserHandle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.settings.LockSetting

/**
 * The lock screen's notifications from NotificationControllerCompat.map: per app a header with its
 * name, then its notifications. A tap on a notification goes to onClick.
 */
class LockNotificationAdapter(private val dark: Boolean, private val onClick: (LockNotificationInfo) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** An app's notifications belong together by package and user; appName is the header's text. */
    data class LockPackageUserKey(val packageName: String, val user: UserHandle, val appName: String)

    /**
     * Holds the notification last bound here; canDismiss is false until one is bound.
     */
    class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var notificationItem: LockNotificationInfo? = null

        fun canDismiss(): Boolean = notificationItem?.canDismiss() == true
    }

    /** Headers (LockPackageUserKey) and notifications (LockNotificationInfo), in list order. */
    private val rows = ArrayList<Any>()

    init {
        // The adapter observes itself, so each notify call on it also updates rows before the
        // views are read again.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Rebuilt from scratch in the map's iteration order. For example, {A: [n1, n2], B:
                // [n3]} gives A, n1, n2, B, n3, so getItemCount returns 5.
                rows.clear()
                for ((key, notifications) in NotificationControllerCompat.map) {
                    rows.add(key)
                    rows.addAll(notifications)
                }
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                // Each removal shifts later rows down, so removing at positionStart itemCount
                // times drops the range. With start 1 and count 2, A, n1, n2, B becomes A, B.
                repeat(itemCount) { rows.removeAt(positionStart) }
            }
        })
    }

    /**
     * Reads the map, not rows, so it can differ from what is shown until rows is rebuilt.
     */
    fun hasCancelableNotifications(): Boolean = NotificationControllerCompat.map.values.any { list -> list.any { it.canDismiss() } }

    override fun getItemCount(): Int = rows.size

    /**
     * Only two types exist: 0 for header rows, 1 for notifications; onCreateViewHolder picks
     * layout and holder by them.
     */
    override fun getItemViewType(position: Int): Int = if (rows[position] is LockPackageUserKey) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) {
            if (dark) R.layout.lock_notification_header_dark else R.layout.lock_notification_header
        } else {
            if (dark) R.layout.lock_notification_item_dark else R.layout.lock_notification_item
        }
        // Each of these layouts needs a plain colour background, since it is cast to ColorDrawable
        // below.
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // The colour stored from the wallpaper, else the row's own; the text is dark or white to read on it.
        val background = LockSetting.get().getNotificationBackgroundColor((view.background as ColorDrawable).color)
        view.setBackgroundColor(background)
        // A luminance above 0.5 counts as light. White (1.0) gets near-black text, while mid grey
        // (about 0.22) gets white.
        val text = if (ColorUtils.calculateLuminance(background) > 0.5) 0xFF212121.toInt() else Color.WHITE
        // The safe call skips ids a layout lacks, so headers and items share this loop.
        for (id in intArrayOf(R.id.appNameHeaderTextView, R.id.titleTextView, R.id.messageTextView)) view.findViewById<TextView>(id)?.setTextColor(text)
        // Headers keep no state, so an anonymous holder is enough; notification rows get
        // NotificationViewHolder, which onBindViewHolder casts to.
        return if (viewType == 0) object : RecyclerView.ViewHolder(view) {} else NotificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row is LockPackageUserKey) {
            holder.itemView.findViewById<TextView>(R.id.appNameHeaderTextView).text = row.appName
            return
        }
        // Any non-header row is a LockNotificationInfo, matching how onChanged fills rows.
        val info = row as LockNotificationInfo
        (holder as NotificationViewHolder).notificationItem = info
        holder.itemView.findViewById<TextView>(R.id.titleTextView).text = info.title
        holder.itemView.findViewById<TextView>(R.id.messageTextView).text = info.text
        holder.itemView.findViewById<ImageView>(R.id.smallIconImageView).setImageDrawable(info.icon)
        // Set on every bind, so a recycled view reports the notification it shows now.
        holder.itemView.setOnClickListener { onClick(info) }
    }
}
