/*
 * Loads wallpapers related to a tag. It returns the held list when the stored tag count proves it
 * complete. Otherwise it fetches a page through ApiService with QueryType.TAG and merges the
 * result.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

@Suppress("SpellCheckingInspection")
suspend fun DyWallpaperRepository.loadRelatedByTag(
    context: Context,
    currentTag: DyTagsEntity,
    relatedItems: List<DyWallpaperEntity>,
    page: Int
): Pair<List<DyWallpaperEntity>, Int> {
    checkInitDb(context)
    val tagsDao = getDatabase().dyTagsDao()
    val dbCount = tagsDao.getCount(currentTag.id, TagType.Wallpaper)
    // Example: 12 stored rows, currentTag.count 12 and 12 related items returns the list and page
    // unchanged. An 11-item list triggers a fetch.
    if (dbCount != 0 && currentTag.count == dbCount && relatedItems.size == dbCount)
        return relatedItems to page
    val (data, data_count) = ApiService.getWallpapersByTypeId(context, QueryType.TAG, currentTag.id, page)
    // The fetched page precedes relatedItems, and data_count from the API becomes the second
    // value.
    return data.plus(relatedItems) to data_count
}
