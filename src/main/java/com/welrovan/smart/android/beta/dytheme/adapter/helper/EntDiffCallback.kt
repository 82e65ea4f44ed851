package com.welrovan.smart.android.beta.dytheme.adapter.helper

import androidx.recyclerview.widget.DiffUtil

/**
 * Compares two row lists: entity rows are the same row when [sameItem] says so and keep their
 * content while the entities are equal; the other rows match rows of their own kind.
 */
class EntDiffCallback<E>(
    private val oldList: List<EntityListItem<E>>,
    private val newList: List<EntityListItem<E>>,
    private val sameItem: (E, E) -> Boolean
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return if (old is EntityListItem.ContentItem && new is EntityListItem.ContentItem) sameItem(old.item, new.item)
        else old == new
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition] == newList[newItemPosition]
}
