/*
 * Fetches a page of wallpapers by creator name and prepends it to the held items. Unlike the tag,
 * colour and category loaders, it never short-circuits on database counts.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

suspend fun DyWallpaperRepository.loadRelatedByCreator(
    context: Context,
    creatorName: String,
    page: Int,
    items: List<DyWallpaperEntity>
): Pair<List<DyWallpaperEntity>, Int> {
    checkInitDb(context)
    val (data, total) = ApiService.getWallpapersByAuthorName(
        context,
        creatorName,
        page
    )
    // The merged list is paired with the total returned by the API.
    return data.plus(items) to total
}
