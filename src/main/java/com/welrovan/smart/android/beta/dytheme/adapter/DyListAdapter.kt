/*
 * Backs a RecyclerView list that moves between loading, content and empty states. Raw entities are
 * kept in newItems, and submitList wraps them into EntityListItem rows. It adds a footer spinner
 * while more items are loading, a centred spinner when loading with nothing to show yet, or a
 * single empty row. It then diffs the old rows against the new ones with EntDiffCallback and the
 * subclass's areContentItemsTheSame. getItemViewType maps each row kind to the type numbers that
 * subclasses rely on, such as 3 for the header.
 */
package com.welrovan.smart.android.beta.dytheme.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapter.helper.EntDiffCallback
import com.welrovan.smart.android.beta.dytheme.adapter.helper.EntityListItem

abstract class DyListAdapter<Entity>(activity: Activity, private val onErrorTap: () -> Unit) : BaseDyAdapter<Entity>(activity) {

    private val newItems = mutableListOf<Entity>()
    /**
     * Starts with one centred loading row, so the list shows a spinner before the first submit.
     */
    private var adapterItems = mutableListOf<EntityListItem<Entity>>().apply {
        add(EntityListItem.CenterLoadingItem.create())
    }

    private var isLoading = true

    /**
     * Returns the internal list itself, so later setItems calls show through to anyone holding it.
     */
    protected fun getNewItems(): List<Entity> = newItems

    /**
     * Positions index adapterItems directly; a loading, empty or header row yields null.
     */
    fun getItemAt(position: Int): Entity? {
        return if (adapterItems[position] is EntityListItem.ContentItem) {
            (adapterItems[position] as EntityListItem.ContentItem<Entity>).item
        } else null
    }

    private var emptyText: String = ""
    fun setEmptyPlaceHolderText(txt: String) {
        emptyText = txt
    }

    override fun getEmptyLayout(inf: LayoutInflater, parent: ViewGroup): View {
        val empty = super.getEmptyLayout(inf, parent)
        // Only a non-empty text replaces the default, and a layout without tv_empty_txt keeps its
        // own text.
        if (emptyText.isNotEmpty()) {
            val tv = empty.findViewById<TextView>(R.id.tv_empty_txt)
            if (tv != null) {
                tv.text = emptyText
            }
        }
        return empty
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            // Type 2 is the empty row; tapping it calls onErrorTap only inside
            // DynamicThemesActivity.
            holder.itemViewType == 2 && activity is DynamicThemesActivity -> {
                // retry on tap in the empty state
                holder.itemView.setOnClickListener {
                    onErrorTap.invoke()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return adapterItems.size
    }

    /**
     * Resubmits the current entities so the loading row is added or removed, e.g. true with 10
     * items gives 11 rows.
     */
    fun updateLoading(isLoad: Boolean) {
        this.isLoading = isLoad
        submitList(newItems, isLoad)
    }

    /**
     * Leaves a single empty row; newItems is not cleared.
     */
    fun reset() {
        submitList(emptyList(), false)
    }

    override fun getItemViewType(position: Int): Int {
        // 0 center loading, 1 loading, 2 empty, 3 header, 4 content
        return if (adapterItems.isEmpty()) {
            2
        } else {
            when (adapterItems[position]) {
                is EntityListItem.HeaderItem -> 3
                is EntityListItem.ContentItem -> 4
                is EntityListItem.LoadingItem -> 1
                is EntityListItem.CenterLoadingItem -> 0
                is EntityListItem.EmptyItem -> 2
            }
        }
    }

    /**
     * Each branch adds at least one row. For example, 3 items with isLoad true give 3 content rows
     * plus a loading footer. No items with isLoad true give one centred spinner, and no items with
     * false give one empty row.
     */
    fun submitList(itemList: List<Entity>, isLoad: Boolean) {
        val newAdapterItems = mutableListOf<EntityListItem<Entity>>()
        when {
            itemList.isNotEmpty() -> {
                for (item in itemList) {
                    newAdapterItems.add(EntityListItem.ContentItem(item))
                }

                if (isLoad) newAdapterItems.add(EntityListItem.LoadingItem.create())
            }
            isLoad -> {
                newAdapterItems.add(EntityListItem.CenterLoadingItem.create())
            }
            else -> {
                newAdapterItems.add(EntityListItem.EmptyItem.create())
            }
        }

        isLoading = isLoad

        // The diff needs the old rows, and adapterItems must be swapped before dispatching so that
        // counts match the notifications.
        val diffResult = DiffUtil.calculateDiff(EntDiffCallback(adapterItems, newAdapterItems, { old, new ->
            this.areContentItemsTheSame(old, new)
        }))
        adapterItems = newAdapterItems
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Copies the elements into newItems, then shows them with loading turned off.
     */
    override fun setItems(list: List<Entity>) {
        newItems.clear()
        newItems.addAll(list)
        submitList(newItems, false)
    }

    abstract fun areContentItemsTheSame(old: Entity, new: Entity): Boolean

}
