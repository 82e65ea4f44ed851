package com.welrovan.smart.android.beta.weather.util

import com.welrovan.smart.android.beta.weather.widget.dynamicweather.BaseDrawer

/**
 * Maps the weather server's condition ids (2xx thunderstorm, 3xx drizzle, 5xx rain, 6xx snow,
 * 7xx mist/fog/haze, 800 clear, 80x clouds) to the animated background and to an icon glyph.
 */
object WeatherIconMap {
    /** Night when the present moment is before sunrise or after sunset (UTC seconds). */
    @JvmStatic
    fun isNight(sunrise: Long, sunset: Long): Boolean {
        val now = System.currentTimeMillis() / 1000
        return now < sunrise || now > sunset
    }

    @JvmStatic
    fun convertWeatherType(id: Int, night: Boolean): BaseDrawer.Type {
        val day = when (id / 100) {
            2 -> BaseDrawer.Type.THUNDER_D
            3, 5 -> BaseDrawer.Type.RAIN_D
            6 -> BaseDrawer.Type.SNOW_D
            7 -> BaseDrawer.Type.FOG_D
            8 -> if (id == 800) BaseDrawer.Type.CLEAR_D else BaseDrawer.Type.CLOUDY_D
            else -> return BaseDrawer.Type.UNKNOWN_D
        }
        return if (night) BaseDrawer.Type.values()[day.ordinal + 1] else day
    }

    @JvmStatic
    fun getIconOpen(id: Int, night: Boolean): String = when (id / 100) {
        2 -> "\u26A1"
        3, 5 -> "\u2602"
        6 -> "\u2603"
        7 -> "\u2592"
        8 -> if (id != 800) "\u2601" else if (night) "\u263E" else "\u2600"
        else -> "?"
    }
}
