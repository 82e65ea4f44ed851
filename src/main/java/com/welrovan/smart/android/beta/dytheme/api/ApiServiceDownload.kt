/*
 * Streams a URL to a file over OkHttp, reporting the running byte count after each chunk and
 * signalling the outcome through onDone. A non-success status, a missing body, a read or write
 * error, or any other exception ends with onDone(false). Only a full read to the end of the stream
 * gives onDone(true).
 */
package com.welrovan.smart.android.beta.dytheme.api

import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.buffer
import okio.sink

suspend fun downloadFile(
    url: String,
    onDone: (Boolean) -> Unit,
    downloadFile: File,
    downloadProgressFun: (downloaded: Long, totalSize: Long) -> Unit
) {
    try {
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient.Builder().build()
        ApiService.logMessage("File downloaded=> $url")

        // execute() blocks the calling thread until the response headers arrive.
        val response: Response = client.newCall(request).execute()
        // An error status or a missing body counts as a failed download.
        val body = response.body?.takeIf { response.isSuccessful } ?: run {
            response.close()
            onDone(false)
            return
        }
        val fileSink = downloadFile.sink().buffer()
        try {
            val buffer = ByteArray(8 * 1024)
            var downloaded: Long = 0
            // contentLength() is -1 when the server sends no length, so the progress callback may
            // receive a totalSize of -1.
            val totalSize: Long = body.contentLength()
            // use closes the source, and with it the response body, whether the loop finishes or
            // throws.
            body.source().use { source ->
                while (true) {
                    val read =
                        source.read(buffer).toLong()
                    if (read == -1L) {
                        break
                    }
                    // Only the bytes actually read are written, so a 3,000-byte final chunk writes
                    // 3,000 bytes and not the whole 8 KB buffer.
                    fileSink.write(buffer, 0, read.toInt())
                    downloaded += read
                    downloadProgressFun(downloaded, totalSize)
                }
            }
            fileSink.flush()
            fileSink.close()
            onDone(true)
        } catch (e: IOException) {
            e.printStackTrace()
            runCatching { fileSink.close() }
            onDone(false)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        onDone(false)
    }
}
