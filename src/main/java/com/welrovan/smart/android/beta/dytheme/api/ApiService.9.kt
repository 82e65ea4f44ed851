package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import org.json.JSONObject

object ApiService {
    private var apiService: IApiService? = null

    /**
     * Returns the themes and the total page count; every failure path returns an empty list with
     * one page.
     */
    suspend fun getThemesByAuthorName(context: Context, author: String, page: Int, retryCount: Int = 0): Pair<List<DyThemeEntity>, Int>{
        if(!context.isNetworkAvailable()) return Pair(emptyList(), 1)
        // Two attempts at most. A successful init or client reset each add one, and a 403 adds
        // two.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(emptyList(), 1)
        }

        // The first call builds the client, then retries, and that retry counts as an attempt.
        if(apiService == null){
            val result = init(context)
            return if(result == InitResult.SUCCESS){
                getThemesByAuthorName(context, author, page, retryCount + 1)
            } else {
                Pair(emptyList(), 1)
            }
        }

        return try {
            val response = apiService!!.getThemesByCreator(author, page)
            // A 403 pushes the retry count past the limit, so the next call gives up
            if (response.code() == 403) {
                return getThemesByAuthorName(context, author,  page, retryCount + 2)
            }
            if (!response.isSuccessful) {
                if (response.code() == 401) {
                    // A 401 resets the client and retries only when the reset succeeds.
                    val result = resetClient(context)
                    return if(result){
                        getThemesByAuthorName(context, author, page, retryCount + 1)
                    } else {
                        Pair(emptyList(), 1)
                    }
                } else {
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                    return Pair(emptyList(), 1)
                }
            }

            val database = getDatabase(context)
            val themes = mutableListOf<DyThemeEntity>()
            val responseString = response.body()?.string() ?: "[]"
            val jsonObject = JSONObject(responseString)
            // With no "totalPages" in the response, it falls back to a single page.
            val totalPages = jsonObject.optInt("totalPages", 1)

            val themesArray = jsonObject.getJSONArray("themes")
            for (i in 0 until themesArray.length()) {
                // Entries that are not JSON objects are skipped.
                val theme = themesArray.optJSONObject(i)
                if (theme != null) {
                    themes.add(theme.toDyTheme(0))
                }
            }

            val themesDao = database.dyThemesDao()
            for (dyTheme in themes) {
                themesDao.upsert(dyTheme)

                // These flags are set after the upsert and come from local prefs, not the
                // response.
                val packageName = dyTheme.packageName
                dyTheme.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, packageName)
                dyTheme.isLiked =
                    DyLocalPrefRepository.isLiked(context, TagType.Theme, dyTheme.id)
            }
            Pair(themes, totalPages)
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            Pair(emptyList(), 1)
        }
    }

}
