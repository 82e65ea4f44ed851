/*
 * Logs a non-null message to DyRepository prefixed with "Error: "; a null message does nothing.
 */
package com.welrovan.smart.android.beta.dytheme.repository

suspend inline fun logItemError(message: String?) {
    message?.run { DyRepository.logMessage("Error: $this") }
}
