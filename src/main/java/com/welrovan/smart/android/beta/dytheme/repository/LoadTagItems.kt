/*
 * Pages a tag's themes like the category and color loaders, skipping the request once a nonzero
 * stored count equals both tag.count and items.size.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context

import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

suspend fun DyThemeRepository.loadTagItems(
    context: Context,
    tag: DyTagsEntity,
    items: List<DyThemeEntity>,
    nextPage: Int
): Pair<List<DyThemeEntity>, Int> {
    checkInitDb(context)
    val dao = database.dyTagsDao()
    // Example: stored 12, tag.count 15: the counts differ, so page nextPage is requested and
    // prepended to items even if items holds 12.
    val count = dao.getCount(tag.id, TagType.Theme)

    // Everything is already loaded, so no request is needed
    return if (count != 0 && tag.count == count && items.size == count) Pair(items, nextPage)
    else ApiService.getThemesByTypeId(context, QueryType.TAG, tag.id, nextPage).let { Pair(it.first.plus(items), it.second) }
}
