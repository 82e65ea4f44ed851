package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.utils.convertMillisToISO8601
import com.welrovan.smart.android.beta.dytheme.utils.toCreatedTime
import com.welrovan.smart.android.beta.dytheme.utils.toIntList
import com.welrovan.smart.android.beta.dytheme.utils.toRequestBody
import com.welrovan.smart.android.beta.dytheme.utils.toTime
import com.welrovan.smart.android.beta.dytheme.utils.toValidBaseFileUrl
import kotlinx.coroutines.delay
import org.json.JSONArray
import org.json.JSONObject

// This file shows part of the ApiService object. It holds the suspending loader for
// wallpaper master data: it checks the network and retry count, initializes the API
// client when needed, reads the latest update times, posts them, and stores the returned
// tags, categories, colors and disabled wallpaper ids in the local database.
//
// Members used here that are declared in other parts of the object:
//   fun getDatabase(context: Context): DyThemesDatabase
//   suspend fun resetClient(context: Context): Boolean
//   suspend fun init(context: Context, <Int with a default>): InitResult
//   fun logMessage(message: String, <Boolean with a default>)
object ApiService {
    private var initializing: Boolean = false
    private var apiService: IApiService? = null

    /**
     * Returns null on success and an error message otherwise. Each retry raises retryCount, and
     * the call stops once it reaches 2.
     */
    suspend fun loadWallpaperMaster(context: Context, retryCount: Int = 0): String? {
        if (!isNetworkAvailable(context)) return "Wallpaper Master=> No Internet connection"
        // A 403 adds 2 to retryCount, so from a first call (0 + 2 = 2) the next call stops here. A
        // 401 or a fresh init adds only 1, which allows one more attempt.
        if (retryCount >= 2) {
            logMessage("Wallpaper Master=> Retry attempts exceeded, Please try again")
            return "Wallpaper Master=> Retry attempts exceeded, Please try again"
        }
        // This waits once for a running initialization and does not check the flag again, so the
        // client may still be null afterwards.
        if (initializing) {
          delay(2000)
        }
            if (apiService == null) {
                // A successful init retries with the count raised by one. A failed init returns at
                // once.
                if (init(context) == InitResult.SUCCESS) {
                    return loadWallpaperMaster(context, retryCount + 1)
                }
                return "Error initializing"
            }
            try {
                val database = getDatabase(context)
                // An empty table gives null, which becomes 0 millis. The request then sends time 0
                // for that list.
                val tagLastUpdate = database.dyTagsDao().getLatestTimeTags(TagType.Wallpaper) ?: 0L // in millis
                val colorLastUpdate =database.dyColorsDao().getLatestTimeColors(TagType.Wallpaper) ?: 0L // in millis
                val categoryLastUpdate =
                    database.dyCategoriesDao().getLatestTimeCategory(TagType.Wallpaper)?: 0L // in millis
                val requestBody = JSONObject().apply {
                    put("tagLastUpdate", convertMillisToISO8601(tagLastUpdate))
                    put("categoryLastUpdate", convertMillisToISO8601(categoryLastUpdate))
                    put("colorLastUpdate", convertMillisToISO8601(colorLastUpdate))
                }.toRequestBody()
                // The null check above ensures the client is set here, unless it was cleared
                // during the suspending calls since.
                val response = apiService!!.getWallpaperMasterUpdated(requestBody)
                if (response.code() == 403) {
                    return loadWallpaperMaster(context, retryCount + 2)
                }
                if (response.isSuccessful) {
                    // A missing body is treated as an empty object. All arrays are then empty,
                    // only an empty storage URL is saved, and the call still counts as a success.
                    val responseBody = response.body()?.string() ?: "{}"
                    val resultJson = JSONObject(responseBody)
                    val tagsArray = resultJson.optJSONArray("tags") ?: JSONArray()
                    val categoriesArray = resultJson.optJSONArray("categories") ?: JSONArray()
                    val colorsArray = resultJson.optJSONArray("colors") ?: JSONArray()
                    val storageUrl = resultJson.optString("storage_server_url").toValidBaseFileUrl()
                    // Disabled wallpaper ids are applied before tags, categories or colors are
                    // stored. A later failure leaves them disabled.
                    resultJson.optJSONArray("inactiveWallpaperIds")?.let {
                        it.toIntList().let { list ->
                            if (list.isNotEmpty()) {
                                val wallpapersDao = database.dyWallpapersDao()
                                list.forEach { id ->
                                    wallpapersDao.updateDisable(id)
                                }
                            }
                        }
                    }
                    logMessage(
                        "WALL:storageUrl: $storageUrl  ,c: ${categoriesArray.length()}, " +
                                "c:${colorsArray.length()} , t:${tagsArray.length()} "
                    )
                    val editor = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE).edit()
                    editor.putString("storage_url_Wallpaper", storageUrl)
                    // commit() writes at once, so the URL is stored before any rows are upserted.
                    editor.commit()
                    val tagType = TagType.Wallpaper
                    if (categoriesArray.length() > 0) {
                        val dao = database.dyCategoriesDao()
                        for (i in 0 until categoriesArray.length()) {
                            val obj = categoriesArray.optJSONObject(i)
                            val category = DyCategoryEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                imagePath = obj.optString("imagePath"),
                                time = (obj.toTime()),
                                createdTime = (obj.toCreatedTime()),
                                type = tagType,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            // Each entry is upserted one at a time, so a failure partway leaves
                            // the earlier rows stored.
                            dao.upsert(category)
                        }
                    }
                    if (tagsArray.length() > 0) {
                        val dao = database.dyTagsDao()
                        for (i in 0 until tagsArray.length()) {
                            val obj = tagsArray.optJSONObject(i)
                            val category = DyTagsEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                time = (obj.toTime()),
                                createdTime = (obj.toCreatedTime()),
                                type = tagType,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            dao.upsert(category)
                        }
                    }
                    if (colorsArray.length() > 0) {
                        val dao = database.dyColorsDao()
                        for (i in 0 until colorsArray.length()) {
                            val obj = colorsArray.optJSONObject(i)
                            val category = DyColorsEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                hexCode = obj.optString("hexCode"),
                                time = (obj.toTime()),
                                type = tagType,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            dao.upsert(category)
                        }
                    }
                    return null
                }
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")

                // Only a 401 whose client reset succeeds is retried. Any other failure status
                // returns the generic message.
                if (response.code() ==401) {
                    // Sign in again, reset bearer token
                    if (resetClient(context)) {
                        return loadWallpaperMaster(context, retryCount + 1)
                    }
                }
                return "code:=> Unknown error occurred"
            } catch (e: Exception) {
                logMessage("Error while Wallpapers:loadWallpaperMaster ${e.message}")
                // A message-less exception falls back to a fixed text, so the result stays
                // non-null on failure.
                return e.message ?: "code:$=> Unknown error occurred"
            }
    }
}
