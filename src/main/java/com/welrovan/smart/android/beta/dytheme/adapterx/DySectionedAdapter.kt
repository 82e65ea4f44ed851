package com.welrovan.smart.android.beta.dytheme.adapterx

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.model.DySectionItem

/**
 * A store tab's grid: each section is one caption row followed by its items, [spanCount] to a row;
 * after the sections a loading row while more items load, or a row that retries when nothing
 * could be loaded.
 */
abstract class DySectionedAdapter<T>(
    activity: Activity,
    private val spanCount: Int,
    private val onReloadTap: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open class ItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

    val sections = mutableListOf<DySectionItem<T>>()
    private val inflater = LayoutInflater.from(activity)
    private var footer = FOOTER_NONE

    /** An item takes one cell of a row; captions and the last row take the whole row. */
    val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int) = if (getItemViewType(position) == TYPE_ITEM) 1 else spanCount
    }

    abstract fun onBindItem(holder: ItemViewHolder<T>, item: T, isLeft: Boolean, isRight: Boolean)

    abstract fun updateItemUUID(uuid: String, downloaded: T)

    abstract fun onCreateItem(view: View): ItemViewHolder<T>

    abstract fun getItemLayoutId(): Int

    /** Shows these sections; the "explore all" section (type 3) keeps the items appended to it. */
    fun setSections(list: List<DySectionItem<T>>) {
        val explore = sections.firstOrNull { it.type == 3 }?.items ?: listOf()
        sections.clear()
        sections.addAll(list.map { if (it.type == 3 && it.items.isEmpty()) it.copy(items = explore) else it })
        notifyDataSetChanged()
    }

    /** The items loaded so far for the "explore all" section: those past the ones shown are added. */
    open fun appendItems(items: List<T>) {
        val index = sections.indexOfFirst { it.type == 3 }
        if (index < 0) return
        val shown = sections[index].items
        sections[index] = sections[index].copy(items = items)
        if (items.size >= shown.size && items.subList(0, shown.size) == shown) {
            notifyItemRangeInserted(positionOfSection(index) + 1 + shown.size, items.size - shown.size)
        } else notifyDataSetChanged()
    }

    /** A loading row at the end, or else the retry row. */
    fun setState(loading: Boolean, error: Boolean) {
        footer = if (loading) FOOTER_LOADING else if (error) FOOTER_RETRY else FOOTER_NONE
        notifyDataSetChanged()
    }

    fun update() = notifyDataSetChanged()

    private fun positionOfSection(index: Int) = (0 until index).sumOf { sections[it].items.size + 1 }

    override fun getItemCount() = sections.sumOf { it.items.size + 1 } + if (footer == FOOTER_NONE) 0 else 1

    /** The section and the item's index in it (-1 for the caption) at this position, or null past the sections. */
    private fun locate(position: Int): Pair<Int, Int>? {
        var start = 0
        sections.forEachIndexed { index, section ->
            if (position <= start + section.items.size) return index to position - start - 1
            start += section.items.size + 1
        }
        return null
    }

    override fun getItemViewType(position: Int): Int {
        val (_, item) = locate(position) ?: return footer
        return if (item < 0) TYPE_HEADER else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_ITEM -> onCreateItem(inflater.inflate(getItemLayoutId(), parent, false))
        TYPE_HEADER -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_dy_section_header, parent, false)) {}
        FOOTER_RETRY -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.adapter_item_dyempty, parent, false)) {}
        else -> object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, item) = locate(position) ?: run {
            holder.itemView.setOnClickListener { onReloadTap() }
            return
        }
        if (item < 0) {
            (holder.itemView as TextView).setText(sections[section].caption)
        } else {
            val column = item % spanCount
            onBindItem(holder as ItemViewHolder<T>, sections[section].items[item], column == 0, column == spanCount - 1)
        }
    }

    companion object {
        private const val FOOTER_NONE = 0
        private const val FOOTER_LOADING = 1
        private const val FOOTER_RETRY = 2
        private const val TYPE_HEADER = 3
        private const val TYPE_ITEM = 4
    }
}
