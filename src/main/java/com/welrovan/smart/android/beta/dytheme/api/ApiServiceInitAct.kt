/*
 * Runs ApiService.init and logs each result with its elapsed time. It then clears
 * ApiService.initializing and reports success by whether ApiService.apiService is set, not by the
 * last InitResult.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.SystemClock
import com.welrovan.smart.android.beta.dytheme.db.InitResult

suspend fun initAct(context: Context): Boolean {
    var attempt = 1
    if (attempt < 2) {
        var startTime = SystemClock.elapsedRealtime()
        ApiService.logMessage("Initializing: attempt:=> $attempt")

        var result = ApiService.init(
            context, attempt
        )
        while(true) {
            ApiService.logMessage(
                "Initializing result:=> " + result + " : time:=> " + (SystemClock.elapsedRealtime() - startTime) + "ms"
            )
            if (result == InitResult.SUCCESS) {
                ApiService.logMessage("Initialization success")
                break
            }
            if (result == InitResult.ATTEMPT_FAILED) {
                ApiService.logMessage("Initialization timeout")
                break
            }
            // Because attempt starts at 1, any result other than SUCCESS or ATTEMPT_FAILED raises
            // it to 2 and ends the loop here, so init is called only once.
            attempt++
            if (attempt >= 2) {
                break
            }
            startTime = SystemClock.elapsedRealtime()
            ApiService.logMessage("Initializing: attempt:=> $attempt")

            result = ApiService.init(
                context, attempt
            )
        }
    }
    // Cleared only on a normal return; an exception from init leaves the flag as it was.
    ApiService.initializing = false
    return ApiService.apiService != null
}
