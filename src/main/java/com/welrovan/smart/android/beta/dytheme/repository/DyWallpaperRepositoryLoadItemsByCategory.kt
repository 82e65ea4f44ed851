/*
 * Loads wallpapers for a category. When the local database count shows the held list is already
 * complete, it returns that list unchanged. Otherwise it fetches a page from ApiService and merges
 * it with the list.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

suspend fun DyWallpaperRepository.loadItemsByCategory(
    context: Context,
    category: DyCategoryEntity,
    items: List<DyWallpaperEntity>,
    page: Int
): Pair<List<DyWallpaperEntity>, Int> {
    checkInitDb(context)
    val dbCount = getDatabase().dyCategoriesDao().getCount(category.id, TagType.Wallpaper)
    // The network call is skipped only when all three counts agree and are non-zero. For example,
    // with 40 rows stored, category.count 40 and 40 items held, the same items and page come back.
    if (dbCount != 0 && category.count == dbCount && items.size == dbCount) {
        return items to page
    }
    val (data, total) = ApiService.getWallpapersByTypeId(context, QueryType.CATEGORY, category.id, page)
    // Fetched items go before the existing ones, and the pair's second value is the API total
    // rather than the page.
    return data.plus(items) to total
}
