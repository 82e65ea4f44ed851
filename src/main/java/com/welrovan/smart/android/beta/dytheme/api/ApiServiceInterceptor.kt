/*
 * OkHttp interceptor that tags every request with the mobileuseruuid header and tracks failures in
 * ApiService's shared counters. A 200 response resets ApiService.errorCount, and an exception from
 * the chain increments it. Past three failures it sets errorOnIntercept and rebuilds the client
 * through ApiService.initClient. Failed calls return a synthetic 403 response instead of throwing.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.SystemClock
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class ApiServiceInterceptor(
    private val uuid: String,
    private val context: Context
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var startTime = SystemClock.elapsedRealtime()
        try {
            val requestWithHeader: Request = chain.request().newBuilder().apply {
                addHeader("mobileuseruuid", uuid)
            }.build()
            // Reset before every attempt, so the flag stays true only for a request that itself
            // failed after the count passed three.
            ApiService.errorOnIntercept = false
            val  response = chain.proceed(requestWithHeader)
            ApiService.logMessage(
                "Java REQ " + requestWithHeader.url
                    .encodedPath + "=>  code: " + response.code + "  : time:=> " + (SystemClock.elapsedRealtime() - startTime) + "ms\""
            )
            // Other status codes neither reset nor raise the count; only thrown exceptions count
            // as failures.
            if (response.code == 200) {
                ApiService.errorCount = 0
            }
            return response
        } catch (ex: Exception) {
            ApiService.errorCount++
            if (ApiService.errorCount > 3) {
                ApiService.errorOnIntercept = true
            }
            // The synthetic response carries the request as it came in, without the added header.
            val requestWithHeader: Request = chain.request()
            ApiService.logMessage(
                "Java Api Failed:=> " + requestWithHeader.url
                    .encodedPath + " : time:=> " + (SystemClock.elapsedRealtime() - startTime) + "ms", true
            )
            if (requestWithHeader.url.encodedPath.contains("featured")) {

            }
            // Too many consecutive failures: rebuild the client
            if (ApiService.errorOnIntercept) {
                ApiService.initClient(uuid, context)
            }
            // Callers see a 403 with an empty body and no media type, so the error surfaces as an
            // HTTP failure rather than an IOException.
            return Response.Builder()
                .request(requestWithHeader)
                .code(403)
                .message("Interceptor Error")
                .body(
                    "".toResponseBody(null)
                )
                .protocol(Protocol.HTTP_1_1).build()
        }
    }
}
