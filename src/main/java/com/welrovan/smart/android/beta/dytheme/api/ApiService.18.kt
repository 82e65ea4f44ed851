package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import org.json.JSONObject
import java.net.HttpURLConnection

// This excerpt of the ApiService object holds the routine that loads a wallpaper, with
// its retry, re-login and error reporting. Members used here but declared in other parts:
//   fun getDatabase(context: Context): DyThemesDatabase
//   private suspend fun resetClient(context: Context): Boolean
//   suspend fun init(context: Context): InitResult
//   fun logMessage(s: String, z: Boolean = false)
//   suspend fun downloadWallpaper(context: Context, id: Int, onFinish: suspend (String?) -> Unit, retryCount: Int = 0): String?
object ApiService {
    internal var apiService: IApiService? = null


    suspend fun loadWallpaper(
        context: Context,
        id: String,
        source: String,
        onFinish: suspend (String?) -> Unit,
        retryCount: Int
    ): DyWallpaperEntity? {
        // There is no retry while offline. The caller gets the message at once.
        if (!context.isNetworkAvailable()) {
            onFinish.invoke("Theme $id=> No Internet connection")
            return null
        }
        // Calls with retryCount 0 and 1 go ahead. So a re-login from 0 retries once at 1, and a
        // second one reaches 2 and stops here.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish.invoke("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        val apiService = this.apiService ?: run {
            // Attempt to recreate the ApiService instance if initially null
            val success = init(context)
            // A successful init uses up one attempt, so a later 401 re-login from 1 ends at the
            // limit.
            if (success == InitResult.SUCCESS) {
                return loadWallpaper(context, id, source, onFinish, retryCount + 1)
            }
            return null
        }

        try {
            val requestCall = apiService.getWallpaper(id)
            val response = requestCall
            if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Adding 2 makes the next call stop at the retry limit
                return loadWallpaper(context, id, source, onFinish, retryCount + 2)
            }

            if (!response.isSuccessful) {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    val success = resetClient(context)
                    if (success) {
                        // Retry the request after resetting the client
                        return loadWallpaper(context, id, source, onFinish, retryCount + 1)
                    }
                }
            } else {
                // A missing body parses as an empty JSON object.
                val body = response.body()?.string() ?: "{}"
                val jsonObject = JSONObject(body)
                val wallpaper = jsonObject.toDyWallpaper(0)
                val database = getDatabase(context)
                val wallpapers = listOf(wallpaper)
                val dao = database.dyWallpapersDao()
                for (item in wallpapers) {
                    dao.upsert(item)
                    // These flags are set after upsert, so the upsert call does not receive them.
                    item.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, item.uuid)
                    item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, item.id)
                }
                // Only status 1 is returned. Any other status makes first() throw
                // NoSuchElementException, which the catch below reports through onFinish.
                val result = wallpapers.toMutableList()
                    .filter { it.status == 1 }
                    .toList()
                    .first()
                onFinish.invoke(null)
                return result
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish.invoke(e.message ?: "code:=> Unknown error occurred")
            return null
        }
        // Reached on a non-2xx code other than 403, or on a 401 whose client reset failed.
        onFinish.invoke("code:=> Unknown error occurred")
        return null
    }
}
