/*
 * Fetches a page of themes by author name, always calling the API since no stored count is
 * checked.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context

import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

suspend fun DyThemeRepository.loadCreatorItems(
    context: Context,
    creator: String,
    nextPage: Int,
    items: List<DyThemeEntity>
): Pair<List<DyThemeEntity>, Int> {
    checkInitDb(context)
    // Fetched themes precede the earlier items in the result.
    return ApiService.getThemesByAuthorName(context, creator, nextPage).let { Pair(it.first.plus(items), it.second) }
}
