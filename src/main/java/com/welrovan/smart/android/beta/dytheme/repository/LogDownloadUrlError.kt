package com.welrovan.smart.android.beta.dytheme.repository

/**
 * A null error is skipped; anything else is logged with an "Error: " prefix.
 */
fun logDownloadUrlError(error: String?) {
    error?.let { DyRepository.logMessage("Error: $it") }
}
