package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.Build
import androidx.core.content.edit
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.news.trends.getCountryCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object ApiService {

    /**
     * Stays null until initClient runs. Every request checks it first and gives up while it is
     * still null.
     */
    private var apiService: IApiService? = null

    /**
     * Returns null on success, otherwise a message for the caller. pending_token_update is cleared
     * only on a successful response.
     */
    suspend fun updateFirebaseToken(
        context: Context,
        token: String,
        retryCount: Int = 0
    ): String? {

        if (!isNetworkAvailable(context)) {
            // Remember that the token still has to be sent once the network is back
            val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            prefs.edit {
                putBoolean("pending_token_update", true)
            }
            return "No Internet connection"
        }
        // Nothing here increments retryCount, so this trips only when a caller passes 2 or more.
        // The pending flag is kept so the token is sent again later.
        if (retryCount >= 2) {
            logMessage("updateToken:Retry attempts exceeded, Please try again")
            val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            prefs.edit {
                putBoolean("pending_token_update", true)
            }
            return "UpdateToken:Retry attempts exceeded, Please try again"
        }
        // Unlike the two checks above, this leaves pending_token_update unchanged.
        if (apiService == null) {
            logMessage("updateToken:Api client not initialized yet to update")
            return "Not initialized yet"
        }

        return try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // toInt keeps only the low 32 bits, so a longVersionCode of 0x1_0000_0005 is sent
                // as 5.
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
            val response =
                apiService!!.updateUser(versionCode, token.toBase64())

            // Returns before the success branch, so the pending flag keeps its old value. The
            // result is non-null, so callers treat it as a failure.
            if (response.code() == 403) {
                return "emptyList()"
            }

            if (response.isSuccessful) {
                val responseString = response.body()?.string() ?: "{}"

                logMessage("code:" + response.code() + "=> update Token Response: " + responseString)
                val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
                prefs.edit {
                    putBoolean("pending_token_update", false)
                }
                null
            } else if (response.code() >= 400) {
                val error = response.errorBody()?.string()
                if (error != null) {
                    try {
                        logMessage("code:" + response.code() + "=> Error Token Response: " + error)
                        // A body that is not JSON, or has no "message" key, throws JSONException
                        // and is handled by the catch below.
                        val json = JSONObject(error)
                        json.getString("message") ?: "Unknown Error, Please try later"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        "Unknown Error, Please try later"
                    }

                } else {
                    "Unknown Error, Please try later"
                }

            } else {
                "Unknown Error, Please try later"
            }
        } catch (e: Exception) {
            "Unknown Error, Please try later"
        }
    }


    /**
     * Returns null on success. Clearing both pending flags also depends on success.
     */
    private suspend fun updateUserInfo(
        context: Context,
        retryCount: Int = 0
    ): String? {

        if (!isNetworkAvailable(context)) {
            return "No Internet connection"
        }
        if (retryCount >= 2) {
            logMessage("updateToken:Retry attempts exceeded, Please try again")
            return "UpdateToken:Retry attempts exceeded, Please try again"
        }
        if (apiService == null) {
            return "Client Not initialized yet"
        }

        return try {
            val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            val userLocInfo = getUserLocalInfo(context, prefs)
            if (userLocInfo == null) {
                return "No User Data"
            }
            val lat = "${userLocInfo.lat}"
            val lon = "${userLocInfo.lon}"
            val city = userLocInfo.city
            val region = userLocInfo.region
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }

            // The country from getCountryCode wins. The stored location's code is used only when
            // it returns null.
            val countryCode =
                getCountryCode(context) ?: userLocInfo.countryCode
            // With no token, an empty string is still encoded and sent.
            val newToken = getToken() ?: ""
            val response =
                apiService!!.updateUserInfo(
                    versionCode,
                    newToken.toBase64(),
                    lat.toBase64(),
                    lon.toBase64(),
                    city.toBase64(),
                    region.toBase64(),
                    countryCode.toBase64()
                )

            if (response.code() == 403) {
                return "Error in updating user Info"
            }

            if (response.isSuccessful) {
                val responseString = response.body()?.string() ?: "{}"

                logMessage("code:" + response.code() + "=> update Token Response: " + responseString)
                prefs.edit {
                    putBoolean("pending_token_update", false)
                    putBoolean("pending_l_data", false)
                }
                null
            } else if (response.code() == 400) {
                val error = response.errorBody()?.string()
                if (error != null) {
                    try {
                        val json = JSONObject(error)
                        json.getString("message") ?: "Unknown Error, Please try later"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        "Unknown Error, Please try later"
                    }

                } else {
                    "Unknown Error, Please try later"
                }

            } else {
                "Unknown Error, Please try later"
            }
        } catch (e: Exception) {
            "Unknown Error, Please try later"
        }
    }


    var isAppUpdateInProgress = false

    fun updateAppVersion(
        context: Context,
        appVersion: Int,
    ) {

        if (!isNetworkAvailable(context)) {
            return
        }
        // Initializes lazily from the device UUID. The check below is repeated because initClient
        // may still leave the client null.
        if (apiService == null) {
            logMessage("updateAppVersion:Api client not initialized waiting to initialize", true)
            var uuid = context.getUUID()
            if (uuid.isNullOrEmpty()) {
                logMessage("updateAppVersion:Api client not initialized because no uuid generated", true)
                return
            } else {
                initClient(uuid, context)
            }
        }
        if (apiService == null) {
            logMessage("updateAppVersion:Api client not initialized yet to update", true)
            return
        }
        try {

            // Fire-and-forget. The catch sees only failures of launch itself, not exceptions
            // thrown inside updateAppVersionRequest.
            GlobalScope.launch(Dispatchers.IO) {
                updateAppVersionRequest(appVersion, context)
            }
        } catch (e: Exception) {
            isAppUpdateInProgress = false
        }
    }

}
