package com.welrovan.smart.android.beta.weather.util

import android.content.Context

import com.welrovan.smart.android.beta.weather.common.WeatherPreference

import java.util.Locale

import kotlin.math.roundToInt

/**
 * The weather is always fetched in imperial units (°F, miles per hour); visibility comes in metres.
 * These convert it for display in the units the user chose.
 */
object UnitsUtils {
    fun getPreferredUnits(context: Context): Units =
        if (WeatherPreference.isMetric(context)) Units.METRIC else Units.IMPERIAL

    fun getTemperatureInt(temp: Double, context: Context): Int =
        (if (getPreferredUnits(context) == Units.METRIC) (temp - 32) * 5 / 9 else temp).roundToInt()

    fun getDegreesUnits(context: Context): String =
        if (getPreferredUnits(context) == Units.METRIC) "°C" else "°F"

    fun visibilityToUnit(visibility: Int, context: Context): String =
        if (getPreferredUnits(context) == Units.METRIC) String.format(Locale.getDefault(), "%.1f km", visibility / 1000.0)
        else String.format(Locale.getDefault(), "%.1f mi", visibility / 1609.344)

    fun speedToUnit(mph: Double, context: Context): String =
        if (getPreferredUnits(context) == Units.METRIC) String.format(Locale.getDefault(), "%.0f km/h", mph * 1.609344)
        else String.format(Locale.getDefault(), "%.0f mph", mph)
}
