package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import org.json.JSONObject

// Theme download and like requests. They set up the shared API handle when needed,
// retry after a reset of the client and report their progress through a callback.
class ApiService {

    companion object {

        /**
         * Shared by every ApiService instance; while it is null, each request runs init before its
         * first call.
         */
        private var apiService: IApiService? = null

    }

    /**
     * Returns the response's filePath, or null after passing a failure message to onFinish. An
     * empty body parses as "{}" and yields "".
     */
    suspend fun downloadTheme(
        context: Context,
        id: Int,
        onFinish: suspend ((message: String)->Unit),
        retryCount: Int = 0,
    ): String? {
        // The network check comes before this guard, so an offline device always gets the
        // no-connection message.
        if (!isNetworkAvailable(context)) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }
        // Each call can make at most two passes. Init counts as one, so init followed by a 401
        // reset reaches 2 and stops here.
        if (retryCount>=2) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService ==null) {
            val initR = init(context)
            if (initR != InitResult.SUCCESS) {
                onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
                return null
            }
            return downloadTheme(context,id,onFinish,retryCount+1)
        }else {
            try {
                val response = apiService!!.downloadTheme(id)
                // 403 uses up the remaining attempts
                if (response.code()==403) {
                    return downloadTheme(context,id,onFinish,retryCount+2)
                }
                if (response.isSuccessful) {
                    return JSONObject(response.body()?.string()?:"{}").optString("filePath")
                }
                val message = "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                logMessage(message)
                if (response.code()==401) {
                    // A 401 triggers one client reset and retry. If the reset fails, the error
                    // message goes to onFinish.
                    if (resetClient(context)) {
                        return  downloadTheme(context,id,onFinish,retryCount+1)
                    }
                    onFinish(message)
                    return null
                }
                onFinish(message)
                return null
            } catch (e: Exception) {

                logMessage("Error while loading themes: ${e.message}")
                onFinish(e.message ?: "code:=> Unknown error occurred")
            }
            return null
        }
    }


    suspend fun likeTheme(
        context: Context,
        id: Int,
        onFinish: suspend ((message: String)->Unit),
        retryCount: Int = 0,
    ): String? {
        if (!isNetworkAvailable(context)) {
            onFinish ("Theme $id=> No Internet connection")
            return null
        }
        if (retryCount>=2) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme Like $id=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService ==null) {
            val initR = init(context)
            if (initR != InitResult.SUCCESS) {
                onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
                return null
            }
            return likeTheme(context,id,onFinish,retryCount+1)
        }
        try {
            val response = apiService!!.likeTheme(id)
            // 403 uses up the remaining attempts
            if (response.code()==403) {
                return likeTheme(context,id,onFinish,retryCount+2)
            }
            // On success only "success" is returned. Other non-403 failures are logged and return
            // null without calling onFinish.
            if (response.isSuccessful) {
                return  "success"
            }
            logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
            return null

        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish( e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }



}
