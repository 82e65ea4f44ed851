package com.welrovan.smart.android.beta.theme.utils

import android.content.Context

/**
 * Plain stand-in: the search partner's click beacon belongs to its ad service, which is not
 * rebuilt here, so launching it sends nothing.
 */
object NetworkHelper {
    fun launchBeacon(context: Context) {}
}
