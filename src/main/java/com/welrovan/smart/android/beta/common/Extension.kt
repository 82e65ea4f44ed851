/*
 * Context helpers that read the night-mode and screen-size bits of the current configuration,
 * convert dp to pixels, and report whether a network connection is usable; none of them keep
 * state.
 */
package com.welrovan.smart.android.beta.common

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

fun Context.isDarkTheme(): Boolean {
    // Masking with UI_MODE_NIGHT_MASK first (infix `and` binds tighter than `==`) keeps the other
    // uiMode bits from affecting the comparison.
    return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

fun Context.dip2px(dpValue: Float): Int {
    val scale: Float = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds positive results to the nearest pixel, e.g. 10dp at
    // density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
    return (dpValue * scale + 0.5f).toInt()
}

fun Context.isTablet(): Boolean {
    // Size classes are ordered values, so `>=` LARGE accepts both large and xlarge layouts.
    return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}

@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    return try {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null active network gives null capabilities, which falls through to false.
            val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
            if (networkCapabilities != null) {
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            }
        } else {
            // Before API 23 (M), true is returned as soon as any network reports itself connected.
            val netInfo = cm.allNetworks
            if (netInfo != null) {
                for (ni in netInfo) {
                    if (ni != null) {
                        val connectionInfo = cm.getNetworkInfo(ni)
                        if (connectionInfo != null && connectionInfo.isConnected) {
                            return true
                        }
                    }
                }
            }
        }
        false
    } catch (e: Exception) {
        false
    }
}

/** The same check as a plain function; its JVM name differs from the extension's. */
@JvmName("isNetworkAvailableFor")
fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()
