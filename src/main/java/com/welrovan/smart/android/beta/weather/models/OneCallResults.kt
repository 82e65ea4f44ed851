package com.welrovan.smart.android.beta.weather.models

import com.google.gson.annotations.SerializedName

/**
 * Current weather as the weather server answers it (Gson). Times are UTC seconds, timezone is the
 * place's offset from UTC in seconds, visibility is in metres.
 */
class OneCallResults(
    val coord: Coord?,
    val weather: List<Weather>?,
    val main: Main?,
    val visibility: Int,
    val wind: Wind?,
    val clouds: Clouds?,
    val dt: Long,
    val sys: Sys?,
    val timezone: Int,
    val name: String?
)

class Coord(val lat: Double?, val lon: Double?)

class Weather(val id: Int, val main: String?, val description: String?)

class Main(
    val temp: Double,
    @SerializedName("feels_like") val feelsLike: Double,
    val humidity: Int?
)

class Wind(val speed: Double, val deg: Int)

class Clouds(val all: Int)

class Sys(val sunrise: Long, val sunset: Long)
