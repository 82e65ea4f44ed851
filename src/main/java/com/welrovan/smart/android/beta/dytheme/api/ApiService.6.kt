package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.convertMillisToISO8601
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import org.json.JSONObject

object ApiService {

    /**
     * While null, the next getThemes call runs init first.
     */
    var apiService: IApiService? = null


    /**
     * Fetches a list of themes from the server, starting from a specific page.
     * Returns themes, total page count, and error details via a callback.
     *
     * @param context The application context used to access the network and services.
     * @param page The page number to be fetched.
     * @param lastLocalTime The timestamp of the most recent local data
     * @param onFinish A function to handle the fetched data or error information.
     *                 It receives a list of [DyThemeEntity], the total number of pages,
     *                 and an optional error message.
     * @param retryCount The number of retries already attempted, used to handle retries upon failure.

     */
    suspend fun getThemes(
        context: Context,
        page: Int,
        lastLocalTime: Long,
        onFinish: suspend (List<DyThemeEntity>, Int, String?) -> Unit,
        retryCount: Int = 0
    ) {
        // Check Network before loading themes
        if (!context.isNetworkAvailable()) {
            onFinish(emptyList(), 1, "Themes=> No Internet connection")
            return
        }

        // Give up once the retry limit is reached
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish(
                emptyList(),
                1,
                "Themes=> Retry attempts exceeded, Please try again"
            )
            return // Prevent further recursive calls
        }

        // Ensure API service is initialized
        if (apiService == null) {
            // A failed init returns without calling onFinish. A successful init uses one retry, so
            // only one later 401 retry is left.
            if (init(context) != InitResult.SUCCESS) return
            getThemes(context, page, lastLocalTime, onFinish, retryCount + 1)
            return
        }

        try {
            // Fetch themes from the API
            val date = lastLocalTime.convertMillisToISO8601()
            logMessage("date:$date", true)
            val response = apiService!!.getRecentThemes(page, date)
            // From retryCount 0 a 403 recurses with 2, so the next call stops at the limit check
            // without another request and reports "Retry attempts exceeded".
            if (response.code() == 403) {
                // Forbidden, retry with the count pushed to the limit
                getThemes(context, page, lastLocalTime, onFinish, retryCount + 2)
                return
            }

            val themes = mutableListOf<DyThemeEntity>()
            var totalPages = 1
            if (response.isSuccessful) {
                // A missing body parses as "{}". getJSONArray("themes") then throws, and the catch
                // block reports the exception message.
                val responseBody = JSONObject(response.body()?.string() ?: "{}")
                // optInt gives 0 when "totalPages" is absent, so a successful page can report 0
                // pages.
                totalPages = responseBody.optInt("totalPages")
                val themesArray = responseBody.getJSONArray("themes")
                logMessage("themes: $page code:${response.code()}=> Response: ${themesArray.length()}")

                for (i in 0 until themesArray.length()) {
                    // Entries that are not JSON objects are skipped.
                    themesArray.optJSONObject(i)?.let {
                        themes.add(it.toDyTheme(1))
                    }
                }
                // Store themes and fill in their local state
                val themesDao = getDatabase(context).dyThemesDao()
                // downloaded and liked are set after the upsert call, on the instances passed to
                // onFinish.
                themes.forEach { theme ->
                    themesDao.upsert(theme)
                    // Theme Download status
                    theme.downloaded =
                        DyLocalPrefRepository.isDownloadedTheme(context, theme.packageName)
                    theme.liked = DyLocalPrefRepository.isLiked(context,TagType.Theme,theme.id)
                }
                // Return fetched themes
                onFinish(themes, totalPages, null)
                return
            } else if (response.code() == 401) {
                // Unauthorized, reset client and retry
                if (resetClient(context)) {
                    getThemes(context, page, lastLocalTime, onFinish, retryCount + 1)
                }
                // A failed resetClient also returns without calling onFinish.
                return
            } else {
                // Handle unsuccessful response
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
            }
        } catch (e: Exception) {
            // Handle exception
            logMessage("Error while loading themes: ${e.message}")
            // onFinish at the success path is inside the try, so if it throws, onFinish runs again
            // here with an empty list.
            onFinish(emptyList(), 1, e.message ?: " Unknown error occurred")
            return
        }
        // Reached only for unsuccessful codes other than 401 and 403.
        onFinish(emptyList(), 1, "code=> Unknown error occurred")
    }


}
