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
     * Returns the page's themes and the total page count; every failure path returns an empty list
     * with 1 page.
     */
    suspend fun getLatestThemes(
        context: Context,
        page: Int,
        retryCount: Int = 0
    ): Pair<List<DyThemeEntity>, Int> {
        if (!isNetworkAvailable(context)) {
            return (emptyList<DyThemeEntity>() to 1)
        }

        // Each init or 401 client reset costs one retry, so at most two extra attempts are made
        // before giving up.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            return (emptyList<DyThemeEntity>() to 1)
        }

        if (apiService == null) {
            val initializeResult = init(context)
            if (initializeResult != InitResult.SUCCESS) {
                return (emptyList<DyThemeEntity>() to 1)
            }
            return getLatestThemes(context, page, retryCount + 1)
        }
        try {
            val response = apiService!!.getLatestThemes(page)
            // Forbidden
            if (response.code() == 403) {
                // A 403 adds 2, so the recursive call stops at the retry limit and returns an
                // empty page without asking the server again.
                return getLatestThemes(context, page, retryCount + 2)
            }
            if (!response.isSuccessful) {
                if (response.code() == 401) {
                    val isSuccess = resetClient(context)
                    if (!isSuccess) {
                        return (emptyList<DyThemeEntity>() to 1)
                    }
                    return getLatestThemes(context, page, retryCount + 1)
                } else {
                    logMessage("code:${response.code()}" + "=> Response: ${response.errorBody()?.string()}")
                }
                return (emptyList<DyThemeEntity>() to 1)
            }
            val db = getDatabase(context)

            val list = ArrayList<DyThemeEntity>()
            // A missing body parses as an empty object; getJSONArray("themes") then throws, and
            // the catch returns an empty page.
            val jsonResponse = JSONObject(response.body()?.string() ?: "{}")
            // Defaults to 1 when the server omits totalPages.
            val totalPages = jsonResponse.optInt("totalPages", 1)
            jsonResponse.getJSONArray("themes").apply {
                for (i in 0 until this.length()) {
                    optJSONObject(i)?.let {
                        list.add(it.toDyTheme(0))
                    }
                }
            }
            db.dyThemesDao().apply {
                list.forEach { theme ->
                    upsert(theme)
                    theme.downloaded = DyLocalPrefRepository.isDownloadedTheme(context, theme.packageName)
                    theme.liked = DyLocalPrefRepository.isLiked(context, TagType.Theme, theme.id)
                }
            }
            return list to totalPages

        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
        }
        return (emptyList<DyThemeEntity>() to 1)
    }


}
