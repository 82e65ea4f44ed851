/*
 * Extension on ApiService that turns a JSON request into a request body and posts it to the themes
 * master endpoint.
 */
package com.welrovan.smart.android.beta.dytheme.api

import com.welrovan.smart.android.beta.dytheme.utils.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

internal suspend fun ApiService.fetchThemeMasterResponse(requestJSON: JSONObject): Response<ResponseBody> {
    return apiService!!.getThemesMasterUpdated(requestJSON.toRequestBody())
}
