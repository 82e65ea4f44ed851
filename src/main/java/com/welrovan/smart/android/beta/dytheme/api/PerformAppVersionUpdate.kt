/*
 * Sends the app version and token to the server, marking progress while the call runs, and on
 * success clears update_needed in the app_version preferences.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

internal suspend fun ApiService.performAppVersionUpdate(appVersion: Int, context: Context) {
    setAppUpdateInProgress(true)
    val token = getToken()
    // A null token is sent as an empty string rather than left out.
    val response = apiService!!.updateUser(appVersion, token?.toBase64() ?: "")
    // A 403 ends the attempt without touching the stored flag.
    if (response.code() == 403) {
        setAppUpdateInProgress(false)
        return
    }
    if (response.isSuccessful) {
        logMessage("code:${response.code()}" + "=> update appVersion Response: " + (response.body()?.string() ?: "{}"))
        val sharedPref = context.getSharedPreferences("app_version", 0)
        val editor = sharedPref.edit()
        editor.putBoolean("update_needed", false)
        editor.commit()
    } else if (response.code() == 400) {
        response.errorBody()?.string()?.let {
            try {
                logMessage(
                    JSONObject(it).getString("message") ?: "Unknown Error, Please try later while updating appVersion",
                    true

                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
    setAppUpdateInProgress(false)
}
