/*
 * Asks a server for a file's size with a HEAD request and a 5-second connect timeout. It returns
 * the Content-Length value only on status 200, and -1 for any other status or on any exception.
 */
package com.welrovan.smart.android.beta.dytheme.api

import java.net.HttpURLConnection
import java.net.URL

suspend fun findFileSize(urlString: String): Long {
    var result: Long = -1
    try {
        val url = URL(urlString)
        val urlConnection = url.openConnection() as HttpURLConnection
        urlConnection.requestMethod = "HEAD"
        urlConnection.connectTimeout = 5000
        urlConnection.connect()
        if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
            // contentLength is itself -1 when the header is absent.
            result = urlConnection.contentLength.toLong()
        }
        urlConnection.disconnect()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}
