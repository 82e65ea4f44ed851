package com.welrovan.smart.android.beta.weather.common

import android.content.Context

/** The weather screen's choices, in prefs "Weather" beside the cached result. */
object WeatherPreference {
    private fun prefs(context: Context) = context.getSharedPreferences("Weather", Context.MODE_PRIVATE)

    @JvmStatic
    fun saveTemperatureUnit(context: Context, metric: Boolean) {
        prefs(context).edit().putBoolean("metric", metric).apply()
    }

    @JvmStatic
    fun isMetric(context: Context): Boolean = prefs(context).getBoolean("metric", true)

    @JvmStatic
    fun saveLastUpdateTimeMillis(context: Context) {
        prefs(context).edit().putLong("last_update", System.currentTimeMillis()).apply()
    }

    /** Whether the device location is followed; off once a city is chosen. */
    @JvmStatic
    fun setUseLocationEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean("use_location", enabled).apply()
    }

    @JvmStatic
    fun isUseLocationEnabled(context: Context): Boolean = prefs(context).getBoolean("use_location", true)
}
