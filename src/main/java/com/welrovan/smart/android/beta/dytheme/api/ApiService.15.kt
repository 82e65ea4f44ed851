package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import org.json.JSONObject

object ApiService {
    var apiService: IApiService? = null

    /**
     * Returns the wallpapers for one page plus the total page count; offline, out of retries or on
     * any error it returns an empty list with 1.
     */
    suspend fun getWallpapersByTypeId(
        context: Context,
        queryType: QueryType,
        queryId: Int,
        page: Int = 1,
        retryCount: Int = 0
    ): Pair<List<DyWallpaperEntity>, Int> {
        val mwList: ArrayList<DyWallpaperEntity> = arrayListOf()
        var totalPage = 1
        if (!context.isNetworkAvailable()) return mwList to totalPage
        // Stops the recursion: init retries add 1 and a 403 adds 2, so at most two init attempts
        // are made.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
        } else {
            apiService?.also { service ->
                try {
                    val response = when (queryType) {
                        QueryType.CATEGORY -> service.getWallpapersByCategoryId(queryId, page)
                        QueryType.COLOR -> service.getWallpapersByColorId(queryId, page)
                        else -> service.getWallpapersByTagId(queryId, page)
                    }
                    // 403: call again with the retry limit already reached
                    if (response.code() == 403) {
                        return getWallpapersByTypeId(context, queryType, queryId, page, retryCount + 2)
                    } else if (response.isSuccessful) {
                        val db = getDatabase(context)
                        // A missing body becomes "{}", which has no "wallpapers" array, so the
                        // next lines throw and the catch returns an empty result.
                        val body = response.body()?.string() ?: "{}"
                        val jObj = JSONObject(body)
                        totalPage = jObj.optInt("totalPages", 1)
                        val jArr = jObj.getJSONArray("wallpapers")
                        for (i in 0 until jArr.length()) {
                            // Entries that are not JSON objects are skipped.
                            jArr.optJSONObject(i)?.also { mwList.add(it.toDyWallpaper(0)) }
                        }
                        // The stored count is every parsed item on this page, before the status
                        // filter.
                        when (queryType) {
                            QueryType.CATEGORY -> db.dyCategoriesDao()
                                .updateCategoryCount(queryId, mwList.size, TagType.Wallpaper)

                            QueryType.COLOR -> db.dyColorsDao()
                                .updateCount(queryId, mwList.size, TagType.Wallpaper)

                            else -> db.dyTagsDao()
                                .updateCount(queryId, mwList.size, TagType.Wallpaper)
                        }
                        db.dyWallpapersDao().also { dao ->
                            for (it in mwList) {
                                // Downloaded and liked flags are assigned after the upsert, from
                                // local preferences.
                                dao.upsert(it)
                                val uuid = it.uuid
                                it.downloaded =
                                    DyLocalPrefRepository.isDownloadedWallpaper(context, uuid)
                                it.liked = DyLocalPrefRepository.isLiked(
                                    context, TagType.Wallpaper, it.id
                                )
                            }
                        }
                        // Every row is stored, but only status 1 is returned.
                        return mwList.filter { it.status == 1 } to totalPage
                    } else logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                } catch (e: Exception) {
                    logMessage("Error while loading themes: ${e.message}")
                }
            } ?: run {
                // No service yet: initialise, then retry; a failed init falls through to the empty
                // result.
                if (init(context) == InitResult.SUCCESS)
                    return getWallpapersByTypeId(context, queryType, queryId, page, retryCount + 1)
            }
        }
        return emptyList<DyWallpaperEntity>() to 1
    }

}
