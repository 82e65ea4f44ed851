package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.SystemClock
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.utils.convertMillisToISO8601
import com.welrovan.smart.android.beta.dytheme.utils.toCreatedTime
import com.welrovan.smart.android.beta.dytheme.utils.toIntList
import com.welrovan.smart.android.beta.dytheme.utils.toTime
import com.welrovan.smart.android.beta.dytheme.utils.toValidBaseFileUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ApiService {

    private var apiService: IApiService? = null
    private var initializing = false

    /**
     * Requests the theme tags, categories and colors changed since the latest stored update
     * times and saves them to the local database.
     * Returns null on success, otherwise an error message.
     */
    suspend fun loadThemeMaster(context: Context, retryCount: Int): String? {
        if (!isNetworkAvailable(context)) return "Theme Master=> No Internet connection"
        // Callers start at 0. Init and a 401 reset each add 1, so the fetch is retried at most
        // once. Reaching 2 ends the chain with this message.
        if (retryCount >= 2) {
            logMessage("Theme Master=> Retry attempts exceeded, Please try again")
            return "Theme Master=> Retry attempts exceeded, Please try again"
        }
        // If another call is running init, wait 2s. If apiService is still null afterwards, this
        // call runs init itself.
        if (initializing) delay(2000L)
        apiService ?: run {
            val result = init(context)
            // After a successful init the fetch restarts with the retry count raised, so init plus
            // a later 401 reset cannot loop.
            return if (result == InitResult.SUCCESS) loadThemeMaster(context, retryCount + 1) else "Error initializing"
        }

        return try {
            val database = getDatabase(context)
            // With no stored rows the time is 0L, so the request asks for everything updated since
            // epoch 0.
            val latestTimeTag = database.dyTagsDao().getLatestTimeTags(TagType.Theme) ?: 0L
            val latestTimeColors = database.dyColorsDao().getLatestTimeColors(TagType.Theme) ?: 0L
            val latestTimeCategory = database.dyCategoriesDao().getLatestTimeCategory(TagType.Theme) ?: 0L

            val jsonParam = JSONObject()
            jsonParam.put("tagLastUpdate", convertMillisToISO8601(latestTimeTag))
            jsonParam.put("categoryLastUpdate", convertMillisToISO8601(latestTimeCategory))
            jsonParam.put("colorLastUpdate", convertMillisToISO8601(latestTimeColors))

            // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
            // changes.
            val start = SystemClock.elapsedRealtime()
            val loadThemeMasterResponse = withContext(Dispatchers.IO) {
                loadThemeMasterResponse(jsonParam)
            }
            val end = SystemClock.elapsedRealtime()

            val timeTaken = end - start
            logMessage("Code ${loadThemeMasterResponse.code()}⏱️ loadThemeMaster: Total Time = ${timeTaken}ms, RetryCount = $retryCount")
            when {
                // A 403 adds 2, so the next call stops at the retry cap (for example 0 becomes 2)
                // and the request is not sent again.
                loadThemeMasterResponse.code() == 403 -> return loadThemeMaster(context, retryCount + 2)
                loadThemeMasterResponse.isSuccessful -> {
                    // A missing body parses as an empty object. All arrays are then empty, nothing
                    // is upserted, and the call still returns null as success.
                    val json = loadThemeMasterResponse.body()?.string() ?: "{}"
                    val baseFileUrl = JSONObject(json)
                    val tagsArray = baseFileUrl.optJSONArray("tags") ?: JSONArray()
                    val categoriesArray = baseFileUrl.optJSONArray("categories") ?: JSONArray()
                    val colorsArray = baseFileUrl.optJSONArray("colors") ?: JSONArray()
                    val storageServerUrl = toValidBaseFileUrl(baseFileUrl.optString("storage_server_url"))
                    logMessage("Theme:storageUrl: $storageServerUrl  ,c: ${categoriesArray.length()}, c:${colorsArray.length()} , t:${tagsArray.length()} ")
                    //Disable
                    baseFileUrl.optJSONArray("inactiveThemeIds")?.toIntList()?.let {
                        if (it.isNotEmpty()) {
                            val tagsDao = database.dyThemesDao()
                            for (id in it) {
                                tagsDao.updateDisable(id)
                            }
                        }
                    }

                    val sharedPreferences = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("storage_url_Theme", storageServerUrl)
                    // commit writes synchronously on the current thread and returns only after the
                    // write.
                    editor.commit()

                    val typeTag = TagType.Theme
                    if (categoriesArray.length() > 0) {
                        val categoryDao = database.dyCategoriesDao()
                        for (index in 0 until categoriesArray.length()) {
                            val obj = categoriesArray.optJSONObject(index)
                            val dyCategoryEntity = DyCategoryEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                imgUrl = obj.optString("imagePath"),
                                lastUpdate = obj.toTime(),
                                createdTime = obj.toCreatedTime(),
                                tagType = typeTag,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            categoryDao.upsert(dyCategoryEntity)
                        }
                    }

                    if (tagsArray.length() > 0) {
                        val tagsDao = database.dyTagsDao()
                        for (index in 0 until tagsArray.length()) {
                            val obj = tagsArray.optJSONObject(index)
                            val dyCategoryEntity = DyTagsEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                lastUpdate = obj.toTime(),
                                createdTime = obj.toCreatedTime(),
                                tagType = typeTag,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            tagsDao.upsert(dyCategoryEntity)
                        }
                    }

                    if (colorsArray.length() > 0) {
                        val colorsDao = database.dyColorsDao()
                        for (index in 0 until colorsArray.length()) {
                            val obj = colorsArray.optJSONObject(index)
                            val dyCategoryEntity = DyColorsEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                lastUpdate = obj.toTime(),
                                tagType = typeTag,
                                hexCode = obj.optString("hexCode"),
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            colorsDao.upsert(dyCategoryEntity)
                        }
                    }
                    null
                }

                else -> {
                    val resCode = loadThemeMasterResponse.code()
                    val resData = loadThemeMasterResponse.errorBody()?.string()
                    logMessage("code:$resCode=> Response: $resData")
                    // Only a 401 is retried, and only if the client reset succeeds. Every other
                    // error code gets the generic message.
                    return when (loadThemeMasterResponse.code()) {
                        401 -> {
                            if (resetClient(context)) {
                                loadThemeMaster(context, retryCount + 1)
                            } else {
                                "code:=> Unknown error occurred"
                            }
                        }
                        else -> {
                            "code:=> Unknown error occurred"
                        }

                    }
                }
            }
        } catch (e: Exception) {
            logMessage("Error while Themes: loadThemeMaster ${e.message}")
            // Any exception, including a parse failure, returns its own message. A null message
            // falls back to the generic text.
            e.message ?: "code:=> Unknown error occurred"
        }
    }

}
