/*
 * Loads wallpapers related to a colour. When the database count for that colour tag matches both
 * the colour's count and the held list, it returns the cached list. Otherwise it requests a page
 * from ApiService using QueryType.COLOR.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

suspend fun DyWallpaperRepository.loadRelatedByColor(
    currentColor: DyColorsEntity,
    relatedItems: List<DyWallpaperEntity>,
    context: Context,
    page: Int
): Pair<List<DyWallpaperEntity>, Int> {
    checkInitDb(context)
    val tagsDao = getDatabase().dyColorsDao()
    val dbCount = tagsDao.getCount(currentColor.id, TagType.Wallpaper)
    // All three must match and be non-zero. If the database holds 0 rows, the list is always
    // refetched, even when currentColor.count is 0.
    if (dbCount != 0 && currentColor.count == dbCount && relatedItems.size == dbCount)
        return relatedItems to page
    val (data, data_count) = ApiService.getWallpapersByTypeId(
        context,
        QueryType.COLOR,
        currentColor.id,
        page
    )
    // New data is prepended to relatedItems, and the API's data_count replaces page as the second
    // value.
    return data.plus(relatedItems) to data_count
}
