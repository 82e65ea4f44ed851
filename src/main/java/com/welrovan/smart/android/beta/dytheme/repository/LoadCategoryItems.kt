/*
 * Fetches another page of a category's themes unless the stored count proves the list complete,
 * returning the merged list and next page.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context

import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

suspend fun DyThemeRepository.loadCategoryItems(
    context: Context,
    category: DyCategoryEntity,
    items: List<DyThemeEntity>,
    nextPage: Int
): Pair<List<DyThemeEntity>, Int> {
    checkInitDb(context)
    val dao = database.dyCategoriesDao()
    // With stored count 20, category.count 20 and 20 items, the inputs return unchanged; a stored
    // count of 0 always fetches, and fetched themes go before the old ones.
    val count = dao.getCount(category.id, TagType.Theme)

    // Everything is already loaded, so no request is needed
    return if (count != 0 && category.count == count && items.size == count) Pair(items, nextPage)
    else ApiService.getThemesByTypeId(context, QueryType.CATEGORY, category.id, nextPage).let { Pair(it.first.plus(items), it.second) }
}
