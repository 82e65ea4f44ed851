package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import org.json.JSONObject

// Theme search query flow: searches themes over the network, stores them
// and records their downloaded and liked state.
object ApiService {

    private var apiService: IApiService? = null


    suspend fun searchThemeQuery(
        context: Context,
        query: String,
        page: Int,
        retryCount: Int
    ): Pair<List<DyThemeEntity>, Int> {
        if (!context.isNetworkAvailable()) return Pair(emptyList(), 1)
        // Caps recursion: an init retry adds 1, so a search gets at most one retry after a
        // successful init.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(emptyList(), 1)
        }
        val service = apiService
        if (service == null) {
            // After a successful init, the search is repeated with apiService checked again.
            if (init(context) == InitResult.SUCCESS) {
                return searchThemeQuery(
                    context,
                    query,
                    page,
                    retryCount + 1
                )
            }
            return Pair(emptyList(), 1)
        }
        try {
            val response = service.searchTheme(query, page)
            // A 403 adds 2 to retryCount, so the recursive call hits the retry limit at once and
            // returns empty with no second request.
            if (response.code() == 403) { // Forbidden
                return searchThemeQuery(context, query, page, retryCount + 2)
            }
            if (!response.isSuccessful) {
                logMessage("code:" + response.code() + "=> Response: " + response.errorBody()?.string())
                return Pair(emptyList(), 1)
            }
            val database = getDatabase(context)

            val dyThemeItems = ArrayList<DyThemeEntity>()
            val responseJson = response.body()?.string() ?: "{}"
            logMessage("Search Response=>" + responseJson)
            val responseObject = JSONObject(responseJson)
            val totalPages = responseObject.optInt("totalPages", 1)
            // getJSONArray throws when "themes" is missing, including a null body read as "{}".
            // The catch below then returns an empty result.
            val themeArray = responseObject.getJSONArray("themes")
            for (i in 0 until themeArray.length()) {
                // Entries that are not JSON objects are skipped.
                themeArray.optJSONObject(i)?.also {
                    dyThemeItems.add(it.toDyTheme(0))
                }
            }
            val dyThemesDao = database.dyThemesDao()
            dyThemeItems.forEach {
                dyThemesDao.upsert(it)
                val packId = it.packageName
                // Downloaded and liked state comes from local preferences, not the response.
                it.downloaded = DyLocalPrefRepository.isDownloadedTheme(context, packId)
                it.liked = DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
            }
            return Pair(dyThemeItems, totalPages)
        } catch (e: Exception) {
            logMessage("Error while loading themes: " + e.message)
        }
        return Pair(emptyList(), 1)
    }

}
