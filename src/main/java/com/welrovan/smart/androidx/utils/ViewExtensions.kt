/*
 * True only for VISIBLE; INVISIBLE and GONE both read as false.
 */
package com.welrovan.smart.androidx.utils

import android.view.View

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE
