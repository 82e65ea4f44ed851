package com.welrovan.smart.android.news.trends

/** Where the user is, as far as the device can tell. */
data class UserLocInfo(
    val lat: Float,
    val lon: Float,
    val city: String,
    val region: String,
    val countryCode: String
)
