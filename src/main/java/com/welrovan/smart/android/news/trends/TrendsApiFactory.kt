package com.welrovan.smart.android.news.trends

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.location.Geocoder
import android.location.LocationManager
import android.telephony.TelephonyManager
import androidx.core.content.edit
import java.util.Locale
import org.json.JSONObject

private const val PREFS = "UserRemoteConfig"
private const val KEY_COUNTRY = "country_code"
private const val KEY_LOCATION = "user_loc_info"

/** The country code found by loadInfosInBg, or null before it ran. */
fun getCountryCode(context: Context): String? =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_COUNTRY, null)

@JvmName("countryCodeOf")
fun Context.getCountryCode(): String? = getCountryCode(this)

/** The user's country and location, from the device: network or SIM country, last known location. */
object TrendsApiFactory {

    /**
     * The stored location; when there is none and [lookup] is set, the last known location of the
     * device is looked up, named with the Geocoder and stored. Null when the device gives none.
     */
    @JvmOverloads
    fun getUserLocalInfo(context: Context, prefs: SharedPreferences, lookup: Boolean = true): UserLocInfo? {
        prefs.getString(KEY_LOCATION, null)?.let {
            val json = JSONObject(it)
            return UserLocInfo(
                json.getDouble("lat").toFloat(), json.getDouble("lon").toFloat(),
                json.getString("city"), json.getString("region"), json.getString("countryCode")
            )
        }
        if (!lookup) return null
        val info = lookupLocation(context) ?: return null
        prefs.edit {
            putString(
                KEY_LOCATION, JSONObject().put("lat", info.lat.toDouble()).put("lon", info.lon.toDouble())
                    .put("city", info.city).put("region", info.region).put("countryCode", info.countryCode).toString()
            )
        }
        return info
    }

    @SuppressLint("MissingPermission")
    private fun lookupLocation(context: Context): UserLocInfo? = try {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getProviders(true).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        location?.let {
            @Suppress("DEPRECATION")
            val address = Geocoder(context, Locale.getDefault()).getFromLocation(it.latitude, it.longitude, 1)?.firstOrNull()
            UserLocInfo(
                it.latitude.toFloat(), it.longitude.toFloat(), address?.locality ?: "",
                address?.adminArea ?: "", address?.countryCode ?: loadInfosInBg(context)
            )
        }
    } catch (e: Exception) {
        null
    }

    /** Finds the user's country code (network, then SIM, then the locale), stores it and returns it. */
    fun loadInfosInBg(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val code = listOf(telephony?.networkCountryIso, telephony?.simCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() }?.uppercase(Locale.ROOT) ?: ""
        if (code.isNotEmpty()) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit { putString(KEY_COUNTRY, code) }
        }
        return code
    }
}
