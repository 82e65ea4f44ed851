package com.welrovan.smart.android.beta.weather.util

import com.welrovan.smart.android.beta.weather.models.Coord

object DatabaseUtils {
    /** A row of the city list: name, ISO country code and coordinates. */
    class City(val name: String, val country: String, val coord: Coord)
}
