package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.convertMillisToISO8601
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import org.json.JSONObject

object ApiService {

    private var apiService: IApiService? = null

    // Loads wallpapers changed since lastLocalTime, stores them locally and reports the
    // active ones through onFinish; retries after client init, 401 reset or 403.
    suspend fun getWallpapers(
        context: Context,
        page: Int,
        lastLocalTime: Long,
        onFinish: suspend (List<DyWallpaperEntity>, Int, String?) -> Unit,
        retryCount: Int,
    ) {
        val unknownErrorMessage = "code:=> Unknown error occurred"
        if (!context.isNetworkAvailable()) {
            // Error paths report no wallpapers and a page count of 1.
            onFinish(
                emptyList(),
                1,
                "Wallpapers=> No Internet connection"
            )
            return
        }

        // Client init and a 401 reset each add 1, so a call starting at 0 gets at most one retry.
        if (retryCount >= 2) {
            logMessage(
                "Retry attempts exceeded, Please try again"
            )
            onFinish(
                emptyList(),
                1,
                "Wallpapers=> Retry attempts exceeded, Please try again"
            )
            return
        }

        if (apiService == null) {
            val initResult = init(context)
            if (initResult != InitResult.SUCCESS) {
                return
            }
            getWallpapers(context, page, lastLocalTime, onFinish, retryCount + 1)
            return
        }

        try {
            val isoDate = lastLocalTime.convertMillisToISO8601()
            logMessage("Wallpaper date:$isoDate", true)
            val response = apiService!!.getRecentWallpapers(
                page,
                isoDate
            )
            if (response.code() == 403) {
                // A 403 adds 2, so the next call always stops at the retry limit without sending
                // another request.
                getWallpapers(context, page, lastLocalTime, onFinish, retryCount + 2)
                return
            }
            if (!response.isSuccessful) {
                logMessage(
                    "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                )
                if (response.code() == 401) {
                    if (resetClient(context)) {
                        getWallpapers(context, page, lastLocalTime, onFinish, retryCount + 1)
                        return
                    }
                }
            } else {
                val wallpapers = mutableListOf<DyWallpaperEntity>()
                // A missing body becomes an empty object, so getJSONArray throws and the catch
                // reports that message.
                val responseString = response.body()?.string() ?: "{}"
                val json = JSONObject(responseString)
                val totalItems = json.optInt("total")
                val currentPage = json.optInt("page")
                val totalPages = json.optInt("totalPages")
                val jsonArray = json.getJSONArray("wallpapers")
                logMessage(
                    "wallpapers: $page code:${response.code()}=> Response: ${jsonArray.length()}"
                )
                for (i in 0 until jsonArray.length()) {
                    jsonArray.optJSONObject(i)?.let {
                        wallpapers.add(it.toDyWallpaper(1))
                    }
                }
                val dao = getDatabase(context).dyWallpapersDao()
                wallpapers.forEach {
                    // Rows are upserted before downloaded and liked are read from preferences, so
                    // those flags are set only on the list passed to onFinish.
                    dao.upsert(it)
                    it.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                }
                // Every parsed wallpaper is stored, but only those with status 1 are reported.
                val activeWallpapers = wallpapers.toMutableList().filter { wallpaper ->
                    wallpaper.status == 1
                }.toList()
                onFinish(activeWallpapers, totalPages, null)
                return
            }
        } catch (e: Exception) {
            logMessage(
                "Error while loading wallpapers: ${e.message}"
            )
            onFinish(emptyList(), 1, e.message ?: unknownErrorMessage)
            return
        }
        // Reached for failed responses other than a 401 whose client reset succeeded.
        onFinish(emptyList(), 1, unknownErrorMessage)
    }

}
