/*
 * Coroutine-scoped form of the initialization run: it calls ApiService.init and logs each result
 * with its duration. It stops on success, on ATTEMPT_FAILED or FAILED_NO_NETWORK, or when the
 * scope is no longer active. Unlike initAct, it returns nothing and clears ApiService.initializing
 * in a finally block.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.SystemClock
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.initDy(context: Context) {
    var attempt = 1
    try {
        // If the scope is already cancelled, init is never called and only the finally block runs.
        if (this.isActive && attempt < 2) {
            var startTime = SystemClock.elapsedRealtime()
            var result = ApiService.init(context, attempt)
            while (true) {
                ApiService.logMessage(
                    "Initializing dy result:=> " + result + ": time:=> " + (SystemClock.elapsedRealtime() - startTime) + "ms"
                )
                if (result == InitResult.SUCCESS) {
                    ApiService.logMessage("Initialization dy success")
                    break
                }
                if (result == InitResult.ATTEMPT_FAILED || result == InitResult.FAILED_NO_NETWORK) {
                    ApiService.logMessage("Initialization dy timeout")
                    break
                }
                attempt++
                // No token yet: wait before giving up; the next initDy or request tries again.
                if (result == InitResult.FAILED_NO_TOKEN) {
                    // delay throws CancellationException if the scope is cancelled while it waits,
                    // and that exit still passes through finally.
                    delay(500)
                }
                // Checked after the delay so that a cancelled scope does not start another init.
                if (!this.isActive) break
                if (attempt >= 2) {
                    break
                }
                startTime = SystemClock.elapsedRealtime()
                result = ApiService.init(
                    context, attempt
                )
            }
        }
    } finally {
        // Cleared on every exit path, including cancellation and a failed init.
        ApiService.initializing = false
    }
}
