package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import org.json.JSONObject

object ApiService {

    private const val MAX_RETRIES = 2


    private var apiService: IApiService? = null


    /**
     * fetch wallpapers by author name from api
     */
    suspend fun getWallpapersByAuthorName(context: Context, author: String, page: Int, retryCount: Int = 0): Pair<List<DyWallpaperEntity>, Int> {
        if (!context.isNetworkAvailable()) {
            return Pair(emptyList(), 1)
        }
        if (retryCount >= MAX_RETRIES) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(emptyList(), 1)
        }

        // Initialize the client first if it is not set up yet
        if (apiService == null) {
            val state = init(context)
            if (state != InitResult.SUCCESS) {
                return Pair(emptyList(), 1)
            }
            // The first call after init counts as a retry, so a later 401 gets only one client
            // reset before the limit of 2 stops it.
            return getWallpapersByAuthorName(context, author, page, retryCount + 1)
        }

        try {
            val response = apiService!!.getWallpapersByCreator(author, page)
            if (response.code() == 403) {
                // A 403 adds 2 to the retry count, so from 0 the next call reaches MAX_RETRIES and
                // returns empty without another request.
                return getWallpapersByAuthorName(context, author, page, retryCount + 2)
            }

            if (response.isSuccessful) {
                val data = response.body()?.string() ?: "[]"
                val wallpapers = mutableListOf<DyWallpaperEntity>()

                val json = JSONObject(data)
                val totalPages = json.optInt("totalPages", 1)
                // A missing "wallpapers" key throws here and ends in the catch below, giving an
                // empty single-page result.
                val array = json.getJSONArray("wallpapers")

                for (i in 0 until array.length()) {
                    // Entries that are not JSON objects are skipped.
                    val jsonObject = array.optJSONObject(i)
                    if (jsonObject != null) {
                        val theme = jsonObject.toDyWallpaper(0)
                        wallpapers.add(theme)
                    }
                }

                val themesDao = getDatabase(context).dyWallpapersDao()
                wallpapers.forEach {

                    // Every parsed wallpaper is upserted, including ones the status filter drops
                    // below; downloaded and liked are filled after the upsert.
                    themesDao.upsert(it)
                    it.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)


                }

                val filteredWallpapers = wallpapers.filter { it.status == 1 }

                return Pair(filteredWallpapers, totalPages)
            }

            if (response.code() == 401) {
                if (resetClient(context)) {
                    return getWallpapersByAuthorName(context, author, page, retryCount + 1)
                }
                return Pair(emptyList(), 1)
            }


            logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")

            return Pair(emptyList(), 1)
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            return Pair(emptyList(), 1)
        }
    }

}
