/*
 * Stand-in for the localization library's LocalizationActivity (com.akexorcist.localizationactivity,
 * in the modified form this app uses; not served by any registry): an AppCompatActivity shown in the
 * application's language, with a light or dark theme mode chosen before onCreate.
 */
package com.akexorcist.localizationactivity.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

open class LocalizationActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        val application = newBase.applicationContext as? LocalizationApplication
        super.attachBaseContext(application?.let { newBase.withLanguage(it.getDefaultLanguage(newBase)) } ?: newBase)
    }

    /** Night (dark) or day resources for this activity; called before super.onCreate. */
    fun updateThemeMode(isDark: Boolean) {
        delegate.localNightMode = if (isDark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
    }
}
