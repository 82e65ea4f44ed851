package com.welrovan.smart.android.beta.utils

import android.app.Activity

/** What a screen that shows an app-open ad hears about it. */
interface OnAdDismissListener {
    fun getActivity(): Activity
    fun onAdDismissed()
    /** Whether an ad is being shown now. */
    fun adShowed(showed: Boolean)
    /** A loaded ad could not be shown. */
    fun adInvalidShowed()
}
