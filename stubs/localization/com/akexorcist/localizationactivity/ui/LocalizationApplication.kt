/*
 * Stand-in for the localization library's LocalizationApplication (com.akexorcist.localizationactivity,
 * in the modified form this app uses; not served by any registry): an Application whose resources
 * follow the language that getDefaultLanguage gives.
 */
package com.akexorcist.localizationactivity.ui

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import java.util.Locale

abstract class LocalizationApplication : Application() {

    /** The language the app and its localization activities show. */
    open fun getDefaultLanguage(context: Context): Locale = Locale.getDefault()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base.withLanguage(getDefaultLanguage(base)))
    }
}

/** This context, or one whose configuration carries [locale] when the current one differs. */
internal fun Context.withLanguage(locale: Locale): Context {
    val config = resources.configuration
    if (config.locales[0] == locale) return this
    val updated = Configuration(config)
    updated.setLocale(locale)
    return createConfigurationContext(updated)
}
