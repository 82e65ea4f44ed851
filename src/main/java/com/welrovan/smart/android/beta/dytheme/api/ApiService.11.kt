package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import org.json.JSONObject
import java.net.HttpURLConnection

// Theme-loading logic of the service: it fetches a theme from the remote API, retries on
// failure, refreshes the client when access is refused, and stores the result.
object ApiService {

    private var apiService: IApiService? = null

    suspend fun loadTheme(
        context: Context, id: String, source: String, onFinish: suspend (String?) -> Unit, retryCount: Int = 0
    ): DyThemeEntity? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }
        // Attempts are capped by this check: a call with retryCount 2 or more stops here. Starting
        // from 0, a fresh init (+1) followed by one 401 reset (+1) reaches 2, so only one reset
        // retry fits after an init.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService == null) {
            val initResult = init(context)
            if (initResult != InitResult.SUCCESS) return null
            // Initialising the client counts as an attempt, so the recursive call runs with one
            // fewer retry left.
            return loadTheme(context, id, source, onFinish, retryCount + 1)
        }
        try {
            val response = apiService!!.getTheme(id)

            // Forbidden: one last attempt, which ends in the retry limit
            if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                return loadTheme(context, id, source, onFinish, retryCount + 2)
            }
            if (!response.isSuccessful) {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    val clientReset = resetClient(context)
                    if (!clientReset) return null
                    // The rebuilt client gets another attempt, and the retry cap bounds the
                    // recursion.
                    return loadTheme(context, id, source, onFinish, retryCount + 1)
                } else {
                    onFinish("code:=> Unknown error occurred")
                }
                return null
            }

            // A missing body is parsed as an empty object instead of failing here.
            val json = response.body()?.string() ?: "{}"
            logMessage("id: $id  code:${response.code()}=> Response: $json", true)
            val themes = listOf(JSONObject(json).toDyTheme(0)).map {
                getDatabase(context).dyThemesDao().apply {
                    upsert(it)
                    // The upsert has already written the row, so these local flags are set after
                    // that write.
                    it.downloaded = DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
                }
                it
            }
            onFinish(null)
            return themes.first()
        } catch (e: Exception) {
            // Any exception, including JSON parsing, is reported through onFinish with its
            // message.
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
            return null
        }
    }
}
