package com.welrovan.smart.android.beta.weather.util

import android.content.Context

import com.google.gson.Gson
import com.welrovan.smart.android.beta.weather.util.DatabaseUtils.City

import java.io.InputStreamReader
import java.util.Locale

/**
 * The city list the search reads (assets/city_list.json), held in memory between init and close.
 */
object CloudDatabaseHelper {
    @Volatile
    private var cities: List<City>? = null

    fun init(context: Context) {
        if (cities != null) return
        cities = context.assets.open("city_list.json").use {
            Gson().fromJson(InputStreamReader(it), Array<City>::class.java).toList()
        }
    }

    fun close() {
        cities = null
    }

    /** Cities whose name or country code contains the query, ignoring case. */
    fun searchCity(context: Context, query: String): List<City> {
        init(context)
        val q = query.trim().lowercase(Locale.ROOT)
        return cities.orEmpty().filterTo(ArrayList()) {
            it.name.lowercase(Locale.ROOT).contains(q) || it.country.lowercase(Locale.ROOT).contains(q)
        }
    }
}
