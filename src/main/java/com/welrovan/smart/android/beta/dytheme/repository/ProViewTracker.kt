package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import androidx.core.content.edit

/** Remembers the pro themes the user has unlocked by watching. */
class ProViewTracker(context: Context) {
    private val prefs = context.getSharedPreferences("dyProViewed", Context.MODE_PRIVATE)

    fun isViewed(uuid: String): Boolean = prefs.contains(uuid)

    fun markViewed(uuid: String) = prefs.edit { putLong(uuid, System.currentTimeMillis()) }
}
