package com.welrovan.smart.android.beta.dytheme.repository

/**
 * Null errors log nothing; others are logged with an "Error: " prefix.
 */
fun logItemError(error: String?) {
    error?.let { DyRepository.logMessage("Error: $it") }
}
