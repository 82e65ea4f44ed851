/*
 * Keeps a detail screen's rows as one header row followed by one row per entity. submitList diffs
 * the old rows against the new ones with EntDiffCallback and the subclass's
 * areContentItemsTheSame. It then redraws row 0 by hand, because the header row always compares
 * equal to itself and the diff never updates it.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import androidx.recyclerview.widget.DiffUtil
import com.welrovan.smart.android.beta.dytheme.adapter.helper.EntDiffCallback
import com.welrovan.smart.android.beta.dytheme.adapter.helper.EntityListItem

/** A detail screen's list: the item's header at position 0 (view type 3), then entity rows (type 4). */
abstract class BaseDetailsDyAdapter<T>(activity: Activity) : BaseDyAdapter<T>(activity) {
    var header: T? = null
        private set
    private var newItems = listOf<T>()
    /**
     * Starts with the header row alone, so the header can show before any list arrives.
     */
    private var adapterItems = listOf<EntityListItem<T>>(EntityListItem.HeaderItem)

    abstract fun areContentItemsTheSame(old: T, new: T): Boolean

    protected fun getNewItems(): List<T> = newItems

    /**
     * Returns null for the header row.
     */
    fun getItemAt(position: Int): T? = (adapterItems[position] as? EntityListItem.ContentItem<T>)?.item

    fun updateHeader(model: T) {
        header = model
        notifyItemChanged(0)
    }

    fun submitList(list: List<T>, header: T?) {
        this.header = header
        val items = listOf(EntityListItem.HeaderItem) + list.map { EntityListItem.ContentItem(it) }
        val diff = DiffUtil.calculateDiff(EntDiffCallback(adapterItems, items, ::areContentItemsTheSame))
        newItems = list.toList()
        // The rows are swapped before dispatching, so the RecyclerView reads the new count while
        // it applies the updates.
        adapterItems = items
        diff.dispatchUpdatesTo(this)
        notifyItemChanged(0)
    }

    /**
     * Keeps the current header.
     */
    override fun setItems(list: List<T>) = submitList(list, header)

    override fun getItemCount() = adapterItems.size

    override fun getItemViewType(position: Int) = if (adapterItems[position] is EntityListItem.HeaderItem) 3 else 4
}
