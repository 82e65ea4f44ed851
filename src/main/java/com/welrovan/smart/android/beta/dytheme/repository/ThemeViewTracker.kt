package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import androidx.core.content.edit
import com.welrovan.smart.android.beta.dytheme.db.TagType

/** Remembers which items of one kind the user has seen in the lists, for 30 days. */
class ThemeViewTracker(context: Context, tag: TagType) {
    private val prefs = context.getSharedPreferences("dyViewed_${tag.name}", Context.MODE_PRIVATE)

    fun isViewed(id: Int): Boolean = prefs.contains(id.toString())

    fun markViewed(id: Int) = prefs.edit { putLong(id.toString(), System.currentTimeMillis()) }

    /** Forgets the marks older than 30 days. */
    fun cleanupIfNeeded() {
        val oldest = System.currentTimeMillis() - 30L * 24 * 3600 * 1000
        val old = prefs.all.filter { (it.value as? Long ?: 0L) < oldest }.keys
        if (old.isNotEmpty()) prefs.edit { old.forEach { remove(it) } }
    }
}
