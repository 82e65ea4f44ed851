package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import kotlin.Pair
import org.json.JSONArray
import org.json.JSONObject

object ApiService {
    private var apiService: IApiService? = null

    suspend fun getLatestWallpapers(context: Context, page: Int, retryCount: Int = 0): Pair<List<DyWallpaperEntity>, Int> {
        // Check network connection
        if (!context.isNetworkAvailable()) {
            return Pair(emptyList(), 1)
        }

        // Stop after too many retries
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(emptyList(), 1)
        }

        if (apiService == null) {
            val initResult =  init(context)
            if(initResult != InitResult.SUCCESS) {
                return Pair(emptyList(), 1)
            }
            // Re-runs every check with the count raised, so a client that is still null after init
            // cannot recurse more than twice.
            return getLatestWallpapers(context, page, retryCount + 1)
        }

        try {
            // Start loading
            val response = apiService!!.getLatestWallpapers(page)
            if (response.code() == 403) {
                // Adding two makes the next call reach the retry limit at once, so a 403 ends with
                // an empty result and no second request.
                return getLatestWallpapers(context, page, retryCount + 2)
            }

            // Handle response
            if (response.isSuccessful) {
                val db = getDatabase(context)
                val themes = mutableListOf<DyWallpaperEntity>()
                // An empty body becomes "{}", which has no "wallpapers" array, so getJSONArray
                // throws and the catch below returns the empty result.
                val jsonString = response.body()?.string() ?: "{}"
                val jsonObject = JSONObject(jsonString)
                val totalPages = jsonObject.optInt("totalPages", 1)
                val jsonArray: JSONArray = jsonObject.getJSONArray("wallpapers")
                for (i in 0 until jsonArray.length()) {
                    // Entries that are not JSON objects are skipped.
                    val theme = jsonArray.optJSONObject(i)
                    if (theme != null) {
                        themes.add(theme.toDyWallpaper(0))
                    }
                }

                // Insert themes into the database
                val dao = db.dyWallpapersDao()
                for (theme in themes) {
                    dao.upsert(theme)
                    theme.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, theme.uuid)
                    theme.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, theme.id)
                }

                // Return only the themes whose status is 1
                return Pair(themes.toMutableList().filter { it.status == 1 }.toList(), totalPages)
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
            }
        }
        catch (ex: Exception) {
            logMessage("Error while loading themes: ${ex.message}")
        }
        // Every failure path returns an empty list with a page count of 1.
        return Pair(emptyList(), 1)
    }

}
