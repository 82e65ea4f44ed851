package com.welrovan.smart.android.beta.weather.util

import com.welrovan.smart.android.beta.weather.models.OneCallResults

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The weather server's current-weather call, and the key server's call that hands out the encoded
 * key (JSON fields "wcode" and "code").
 */
interface APIService {
    @GET("weather")
    fun getCurrentWeatherByLatLng(
        @Query("lat") lat: Double?,
        @Query("lon") lon: Double?,
        @Query("units") units: String?,
        @Query("appid") appid: String?
    ): Call<OneCallResults>

    @GET("weather/key")
    fun getApi(): Call<ResponseBody>

    companion object {
        // Key server base URL; prefs "Weather" key_url overrides it
        const val API = "https://api.example/"
    }
}
