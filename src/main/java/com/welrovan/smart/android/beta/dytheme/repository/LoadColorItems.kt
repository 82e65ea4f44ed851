/*
 * Same paging rule for a color: a fetch happens unless the database count, color.count and
 * items.size all match and are nonzero.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context

import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

suspend fun DyThemeRepository.loadColorItems(
    context: Context,
    color: DyColorsEntity,
    items: List<DyThemeEntity>,
    nextPage: Int
): Pair<List<DyThemeEntity>, Int> {
    // checkInitDb runs before the database is used below.
    checkInitDb(context)
    val dao = database.dyColorsDao()
    // The returned page number comes from the API reply, or stays nextPage when nothing is
    // fetched.
    val count = dao.getCount(color.id, TagType.Theme)

    // Everything is already loaded, so no request is needed
    return if (count != 0 && color.count == count && items.size == count) Pair(items, nextPage)
    else ApiService.getThemesByTypeId(context, QueryType.COLOR, color.id, nextPage).let { Pair(it.first.plus(items), it.second) }
}
