/*
 * Logs a non-null error with an "Error: " prefix; null logs nothing.
 */
package com.welrovan.smart.android.beta.dytheme.repository

fun logLikeItemError(error: String?) {
    error?.let { DyRepository.logMessage("Error: $it") }
}
