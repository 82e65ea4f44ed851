package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import org.json.JSONObject

class ApiService {

    companion object {
        /**
         * Shared by every ApiService instance, so one successful initialisation serves all of
         * them.
         */
        private var apiService: IApiService? = null
    }

    /**
     * Returns the "filepath" field, or null after passing a reason to onFinish. Each recursive
     * call adds to retryCount, so with the limit of 2 initialisation is tried at most twice.
     */
    suspend fun downloadWallpaper(context: Context, id: Int, onFinish: suspend (errorResponse: String)->Unit, retryCount: Int = 0): String? {
        if (!isNetworkAvailable(context)) {
            onFinish("Theme ${id}=> No Internet connection")
            return null
        }
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  ${id}=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService == null) {
            // Auto-initialize if needed
            val result = init(context)
            if (result != InitResult.SUCCESS) {
                onFinish("Theme  ${id}=> Retry attempts exceeded, Please try again")
                return null
            }
            return downloadWallpaper(context, id, onFinish, retryCount + 1)
        }

        try {
            val response = apiService!!.downloadWallpaper(id)

            if (response.code() == 403) {
                // Call again with the retry limit reached, which reports the failure
                return downloadWallpaper(context, id, onFinish,retryCount + 2)
            }

            if (response.isSuccessful) {
                val downloadResponse =
                    JSONObject(response.body()?.string() ?: "{}")
                // optString gives "" when the field is absent, including when the body is null and
                // "{}" is parsed. A non-JSON body throws and is handled by the catch below.
                return  downloadResponse.optString("filepath")
            } else {
                // The error body can only be read once
                val errorMessage = "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                logMessage(errorMessage)
                onFinish(errorMessage)
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            // Exceptions without a message still report a non-empty reason.
            onFinish(e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

    /**
     * Returns "success" on a 2xx response, otherwise null.
     */
    suspend fun likeWallpaper(
        context: Context,
        id: Int,
        onFinish: suspend (errorResponse: String) -> Unit,
        retryCount: Int = 0
    ): String? {
        if (!isNetworkAvailable(context)) {
            onFinish("Theme ${id}=> No Internet connection")
            return null
        }
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  ${id}=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService == null) {
            // Auto-initialize if needed
            val result = init( context)
            if (result != InitResult.SUCCESS) {
                onFinish("Theme  ${id}=> Retry attempts exceeded, Please try again")
                return null
            }
            // After init, retry the request
            return likeWallpaper(context, id, onFinish, retryCount + 1)
        }

        try {
            val response = apiService!!.likeWallpaper(id)

            // Adding 2 hits the retry limit, so a 403 is reported once, with no second request.
            if (response.code() == 403) {
                return likeWallpaper(context, id, onFinish, retryCount + 2)
            }

            if (response.isSuccessful) {
                return "success"
            } else {
                // Unlike downloadWallpaper, a non-2xx response is only logged; onFinish is not
                // called.
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                return null
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

}
