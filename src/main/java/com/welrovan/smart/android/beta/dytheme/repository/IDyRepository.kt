package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.model.TrendingItem

/** The store's data for one kind of item (themes or wallpapers), as the store screens use it. */
interface IDyRepository<T> {
    /** Forgets the loaded pages; [all] also forgets the featured items. */
    fun dispose(all: Boolean)

    /** Loads tags, categories and colours; [onDone] gets false when neither the server nor the cache has them. */
    suspend fun loadMasters(context: Context, onDone: suspend (Boolean) -> Unit)

    suspend fun getTopCategories(): List<DyCategoryEntity>

    /** The featured items found by loadMasters. */
    suspend fun getAllTopItems(): List<T>

    /**
     * Loads the next page. The first call first hands over what changed since the last visit
     * (isLatest false); every page then gives all items loaded so far (isLatest true).
     */
    suspend fun loadItems(context: Context, onLoaded: (List<T>, Boolean) -> Unit)

    suspend fun loadTrending(context: Context): List<TrendingItem>

    fun attachObserver(tag: String, observer: RxUpdateObserver)

    fun deAttachObserver(tag: String)

    suspend fun getUpdatedLocalItem(uuid: String): T?

    fun canLoadMoreItem(): Boolean

    fun isLoading(): Boolean
}
