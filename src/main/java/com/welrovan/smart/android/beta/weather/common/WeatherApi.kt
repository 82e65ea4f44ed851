/*
 * Fetches one-call weather for a latitude/longitude pair and answers callers through a
 * WeatherListener with fresh data, data read back from the "Weather" shared-preferences cache, or
 * an error message. The entry points fetchWeatherFromWidget and fetchWeather choose between cache
 * and network. fetchWeatherFromApi builds a Retrofit service, and on a 401, a 429 or a missing
 * key, tryAlternateApiKey fetches a new key once and re-enters fetchWeatherFromApi. The singleton
 * keeps state across calls: a loading flag, the time of the last request, whether an alternate key
 * was already fetched, and at most one deferred runnable that runs when a request finishes. It
 * also offers location lookup, a connectivity check and a flat-distance helper.
 */
package com.welrovan.smart.android.beta.weather.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import androidx.core.app.ActivityCompat

import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.GameZopUtils
import com.welrovan.smart.android.beta.snakegame.R
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.weather.models.OneCallResults
import com.welrovan.smart.android.beta.weather.util.APIService
import com.welrovan.smart.android.news.trends.TrendsApiFactory

import kotlin.math.pow
import kotlin.math.sqrt

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Because this is an object, every field below is process-wide and shared by all callers, whether
 * widget or screen.
 */
object WeatherApi{
    /**
     * Set true once fetchAlternateApiKey completes and never reset in this object, so a later 401,
     * 429 or missing key in the same process ends in cache or an error instead of another key
     * fetch.
     */
    private var loadedApi = false
    /**
     * Wall-clock millis of the last network request; fetchWeatherFromApi uses it to turn away a
     * new request within 60 seconds.
     */
    private var lastApiCall: Long = 0
    /**
     * The single deferred caller queued by fetchWeather while a request is in flight; most
     * completion paths run it after delivering their own result.
     */
    private var runnable: Runnable? = null
    /**
     * Set when fetchWeatherFromApi starts and cleared by its response, failure or fallback paths;
     * fetchWeather reads it to decide whether to queue instead of fetching.
     */
    private var loadingWeatherApi = false

    //Get cached result, ignoring its age only when loadCache is set
    fun getCachedResult(context: Context, loadCache: Boolean): OneCallResults? {
        try {
            val prefs = getWeatherPrefs(context)
            // A missing key reads back as the empty default, so a missing cache and a blank cache
            // both return null before any parsing.
            if (prefs.getString("weather_cache", "")!!.isEmpty()) return null
            // Malformed stored text makes the JSONObject constructor throw, and the catch below
            // turns that into null.
            val json = prefs.getString("weather_cache", null)?.let { JSONObject(it) }
            val results = Gson().fromJson(json.toString(), OneCallResults::class.java)
            // dt is treated as seconds, hence the factor of 1000. With loadCache false, data
            // stamped 61 minutes ago gives 3,660,000 ms > 3,600,000 and returns null. At exactly
            // one hour the data is still returned here, while isCacheValid rejects that same case.
            if (!loadCache && System.currentTimeMillis() - results.dt * 1000L > 60 * 60 * 1000) return null
            return results
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Holds the cache, the stored coordinates and city, the encoded key under "sample", and
     * optional base-URL overrides.
     */
    private fun getWeatherPrefs(context: Context) =
        context.getSharedPreferences("Weather", Context.MODE_PRIVATE)

    /**
     * Read only by the user-location lookup in initUserData.
     */
    private fun getConfigPrefs(context: Context) =
        context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)

    /**
     * fromCache tells the caller whether the data came from preferences. city is echoed back from
     * the request and is null on the widget path.
     */
    sealed class WeatherResult {
        data class Success(
            val data: OneCallResults,
            val fromCache: Boolean,
            val city: String?
        ) : WeatherResult()

        data class Error(val message: String) : WeatherResult()
    }

    interface WeatherListener {
        fun onResult(result: WeatherResult)
    }

    /**
     * The whole decision runs on the I/O executor because location lookup and preference reads may
     * block. Each early exit posts its result through executeOnMainThread.
     */
    fun fetchWeatherFromWidget(
        context: Context,
        useCurrentLocation: Boolean = true,
        forceRefresh: Boolean = false,
        source: String,
        city: String?,
        listener: WeatherListener
    ) {
        AppExecutors.executeOnIoThread {
            // Null here means there was no last-known fix, no stored coordinates, and no
            // user-location lookup that produced any.
            val coordinates = getCoordinates(context, useCurrentLocation)
            if (coordinates == null) {
                AppExecutors.executeOnMainThread {
                    listener.onResult(WeatherResult.Error("Unable to determine location"))
                }
                return@executeOnIoThread
            }
            val (lat, lon) = coordinates
            // Without forceRefresh, a cache younger than one hour answers without touching the
            // network.
            if (!forceRefresh) {
                val cached = getCachedWeather(context)
                if (cached != null && isCacheValid(cached)) {
                    AppExecutors.executeOnMainThread {
                        listener.onResult(WeatherResult.Success(cached, true, null))
                    }
                    return@executeOnIoThread
                }
            }
            // When offline, any cache is returned regardless of its age, so a stale cache is
            // delivered rather than an error.
            if (!isNetworkAvailable(context)) {
                val cached = getCachedWeather(context)
                AppExecutors.executeOnMainThread {
                    if (cached != null) {
                        listener.onResult(WeatherResult.Success(cached, true, null))
                    } else {
                        listener.onResult(WeatherResult.Error(context.getString(R.string.no_internet)))
                    }
                }
                return@executeOnIoThread
            }
            // Goes straight to the network path and bypasses fetchWeather's in-flight check.
            fetchWeatherFromApi(context, lat, lon, source, city, listener)
        }
    }

    //Get coordinates
    private fun getCoordinates(context: Context, useCurrent: Boolean): Pair<Double, Double>? {
        // A last-known fix wins. Otherwise stored coordinates are used, and otherwise a
        // user-location lookup that writes fresh coordinates.
        if (useCurrent) {
            val bestLocation = getLastBestLocation(context)
            if (bestLocation != null) return bestLocation.latitude to bestLocation.longitude
        }
        val prefs = getWeatherPrefs(context)
        val lat = prefs.getFloat("latitude", 0f).toDouble()
        val lon = prefs.getFloat("longitude", 0f).toDouble()
        // A coordinate of exactly 0 on either axis counts as unset, so a stored point on the
        // equator or the prime meridian falls through to the lookup.
        if (lat != 0.0 && lon != 0.0) return lat to lon
        // initUserData stores latitude and longitude only when both are non-zero, so after it
        // returns true, reading them back yields the looked-up city's position.
        if (initUserData(context)) {
            val p = getWeatherPrefs(context)
            return p.getFloat("latitude", 0f).toDouble() to
                    p.getFloat("longitude", 0f).toDouble()
        }
        return null
    }

    //Get cache
    private fun getCachedWeather(context: Context): OneCallResults? {
        return try {
            val cached =
                getWeatherPrefs(context).getString("weather_cache", null) ?: return null
            // Unlike getCachedResult, this ignores the data's age; callers apply isCacheValid
            // themselves where freshness matters.
            Gson().fromJson(cached, OneCallResults::class.java)
        } catch (e: Throwable) {
            null
        }
    }

    //Validate last cache is not expired
    private fun isCacheValid(data: OneCallResults): Boolean {
        val currentTime = System.currentTimeMillis()
        val dataTime = data.dt * 1000L
        // The age must be strictly under one hour: data 59 minutes old gives 3,540,000 < 3,600,000
        // and passes.
        return currentTime - dataTime < 60 * 60 * 1000
    }

    //Fetch api key
    private fun getApiKey(context: Context): String? {
        // "sample" holds the key as received from the key server. parseApiKey turns it into a
        // usable key, and a null from it is treated like having no key.
        val sample = getWeatherPrefs(context).getString("sample", "")
        if (sample != null && sample.isNotEmpty()) {
            val key = GameZopUtils.parseApiKey(context, sample)
            if (key != null) return key
        }
        return null
    }

    //Fetch data from api
    private fun fetchWeatherFromApi(
        context: Context,
        latitude: Double,
        longitude: Double,
        source: String,
        city: String?,
        listener: WeatherListener
    ) {
        // Set before moving to the network executor, so a fetchWeather call made in the meantime
        // already sees a request in flight.
        loadingWeatherApi = true
        AppExecutors.executeOnNetworkThread {
            val apiKey = getApiKey(context)
            // With no usable key, the first time goes to fetch one; once an alternate key has
            // already been fetched, the caller settles for the cache.
            if (apiKey.isNullOrEmpty()) {
                if (loadedApi) {
                    AppExecutors.executeOnMainThread {
                        val cached = getCachedWeather(context)
                        if (cached != null) {
                            listener.onResult(WeatherResult.Success(cached, true, city))
                        } else {
                            listener.onResult(WeatherResult.Error("Please try after some time"))
                        }
                        runnable?.run()
                    }
                    loadingWeatherApi = false
                } else {
                    loadingWeatherApi = true
                    tryAlternateApiKey(context, latitude, longitude, source, city, listener)
                }
                return@executeOnNetworkThread
            }
            // This is a throttle. A non-empty source within 60 seconds of the previous request
            // (for example 30,000 ms after it) is answered from a cache of any age. Once loadedApi
            // is true the throttle no longer applies, so the retry after a key refresh is never
            // blocked.
            if ((System.currentTimeMillis() - lastApiCall) < 60 * 1000 && source.isNotEmpty() && !loadedApi) {
                AppExecutors.executeOnMainThread {
                    val cached = getCachedWeather(context)
                    if (cached != null) {
                        listener.onResult(WeatherResult.Success(cached, true, city))
                    } else {
                        listener.onResult(WeatherResult.Error("Please try after some time"))
                    }
                    runnable?.run()
                }
                loadingWeatherApi = false
                return@executeOnNetworkThread
            }
            // Stamped before the request is sent, so later callers see the throttle at once.
            lastApiCall = System.currentTimeMillis()
            // prefs "Weather" weather_url may point the service elsewhere (a local server)
            val service = createRetrofit(getWeatherPrefs(context).getString("weather_url", null) ?: "https://api.openweathermap.org/data/2.5/").create(
                APIService::class.java
            )
            // Units are fixed to "IMPERIAL", and the key goes with each request.
            service.getCurrentWeatherByLatLng(latitude, longitude, "IMPERIAL", apiKey)
                .enqueue(object : Callback<OneCallResults> {
                    override fun onResponse(
                        call: Call<OneCallResults>,
                        response: Response<OneCallResults>
                    ) {
                        loadingWeatherApi = false
                        if (response.isSuccessful) {
                            val weatherData = response.body()
                            if (weatherData != null) {
                                // The cache write is queued on the I/O executor, so the listener
                                // may hear of the data before it is persisted.
                                cacheWeatherData(context, weatherData)
                                AppExecutors.executeOnMainThread {
                                    listener.onResult(
                                        WeatherResult.Success(
                                            weatherData,
                                            false,
                                            city
                                        )
                                    )
                                    runnable?.run()
                                }
                            } else {
                                AppExecutors.executeOnMainThread {
                                    // Here the queued runnable runs before the listener, the
                                    // reverse of the order in the success branch.
                                    runnable?.run()
                                    listener.onResult(WeatherResult.Error("Empty response from server"))
                                }
                            }
                        } else {
                            // Non-2xx responses arrive here rather than in onFailure;
                            // loadingWeatherApi was already cleared above.
                            handleApiError(
                                context,
                                response.code(),
                                latitude,
                                longitude,
                                source,
                                city,
                                listener
                            )
                        }
                    }

                    override fun onFailure(call: Call<OneCallResults>, t: Throwable) {
                        // The flag is cleared and the runnable is run after handleApiFailure
                        // returns, whichever branch it took.
                        handleApiFailure(context, t, latitude, longitude, source, city, listener)
                        loadingWeatherApi = false
                        runnable?.run()
                    }
                })
        }
    }

    //Handle api error
    private fun handleApiError(
        context: Context,
        code: Int,
        latitude: Double,
        longitude: Double,
        source: String,
        city: String?,
        listener: WeatherListener
    ) {
        when (code) {
            // 429 and 401 are the codes treated as a rejected key; any other code goes straight to
            // cache or an error.
            429, 401 -> {
                if (loadedApi) {
                    AppExecutors.executeOnMainThread {
                        val cached = getCachedWeather(context)
                        if (cached != null) {
                            listener.onResult(WeatherResult.Success(cached, true, city))
                        } else {
                            listener.onResult(WeatherResult.Error("API error: $code"))
                        }
                        runnable?.run()
                    }
                } else {
                    tryAlternateApiKey(context, latitude, longitude, source, city, listener)
                }
            }
            else -> {
                AppExecutors.executeOnMainThread {
                    val cached = getCachedWeather(context)
                    if (cached != null) {
                        listener.onResult(WeatherResult.Success(cached, true, city))
                    } else {
                        listener.onResult(WeatherResult.Error("API error: $code"))
                    }
                    runnable?.run()
                }
            }
        }
    }

    //Handle api request failure
    private fun handleApiFailure(
        context: Context,
        t: Throwable,
        latitude: Double,
        longitude: Double,
        source: String,
        city: String?,
        listener: WeatherListener
    ) {
        // Only an HttpException carrying 401 or 429 can start a key refresh here. Any other
        // throwable ends in cache or a message built from t.message.
        if (t is HttpException && (t.code() == 429 || t.code() == 401)) {
            if (!loadedApi) {
                tryAlternateApiKey(context, latitude, longitude, source, city, listener)
                return
            }
        }
        AppExecutors.executeOnMainThread {
            val cached = getCachedWeather(context)
            if (cached != null) {
                listener.onResult(WeatherResult.Success(cached, true, city))
            } else {
                listener.onResult(WeatherResult.Error("Network error: ${t.message}"))
            }
        }
    }

    //Make another api request with alternate api key
    private fun tryAlternateApiKey(
        context: Context,
        latitude: Double,
        longitude: Double,
        source: String,
        city: String?,
        listener: WeatherListener
    ) {
        // Clearing "sample" first makes getApiKey return null until a new value is stored, so the
        // old key is not used again if the fetch fails.
        val prefs = getWeatherPrefs(context).edit()
        prefs.putString("sample", null)
        prefs.apply()
        fetchAlternateApiKey(context) { newApiKey ->
            loadedApi = true
            if (newApiKey != null) {
                // Re-enters the full request path. With loadedApi now true, a further 401, 429 or
                // missing key ends in cache or an error rather than another refresh.
                fetchWeatherFromApi(context, latitude, longitude, source, city, listener)
            } else {
                loadingWeatherApi = false
                AppExecutors.executeOnMainThread {
                    val cached = getCachedWeather(context)
                    if (cached != null) {
                        listener.onResult(WeatherResult.Success(cached, true, city))
                    } else {
                        listener.onResult(WeatherResult.Error("No valid API key available"))
                    }
                    runnable?.run()
                }
            }
        }
    }

    //Fetch alternate api key from server
    private fun fetchAlternateApiKey(context: Context, callback: (String?) -> Unit) {
        AppExecutors.executeOnNetworkThread {
            // A "key_url" preference overrides APIService.API as the base URL.
            val service = createRetrofit(getWeatherPrefs(context).getString("key_url", null) ?: APIService.API).create(
                APIService::class.java
            )
            service.getApi().enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    if (response.isSuccessful) {
                        try {
                            // An empty body reports null, and return exits onResponse after the
                            // callback has run.
                            val responseString = response.body()?.string() ?: return callback(null)
                            val jsonObj = JSONObject(responseString)
                            // API 25 (N_MR1) and newer read "wcode", and older releases read
                            // "code"; a missing field yields an empty string.
                            val secretValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                                jsonObj.optString("wcode", "")
                            } else {
                                jsonObj.optString("code", "")
                            }
                            val prefs = getWeatherPrefs(context).edit()
                            // The raw value is stored before it is parsed, so getApiKey decodes
                            // the same value on later calls.
                            prefs.putString("sample", secretValue)
                            prefs.apply()
                            val key = GameZopUtils.parseApiKey(context, secretValue)
                            // parseApiKey may still return null, which tryAlternateApiKey treats
                            // as no key.
                            callback(key)
                        } catch (_: Throwable) {
                            callback(null)
                        }
                    } else {
                        callback(null)
                    }
                }
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    callback(null)
                }
            })
        }
    }

    //Save in cache
    private fun cacheWeatherData(context: Context, data: OneCallResults) {
        AppExecutors.executeOnIoThread {
            val gson = Gson()
            // Serialised by Gson and re-indented by JSONObject with two spaces; both
            // getCachedResult and getCachedWeather read this text back.
            val json = gson.toJson(data)
            val prefs = getWeatherPrefs(context).edit()
            // last_update records when the data was cached, while the freshness checks use the
            // payload's own dt.
            prefs.putLong("last_update", System.currentTimeMillis())
            prefs.putString("weather_cache", JSONObject(json).toString(2))
            prefs.apply()
            WeatherPreference.saveLastUpdateTimeMillis(context)
        }
    }

    //Fetch user location info and store its city coordinates
    fun initUserData(context: Context): Boolean {
        return try {
            val userLocalInfo =
                TrendsApiFactory.getUserLocalInfo(context, getConfigPrefs(context), false)
            // A result with either coordinate exactly 0 is rejected, which matches getCoordinates'
            // notion of unset.
            if (userLocalInfo != null && userLocalInfo.lat != 0F && userLocalInfo.lon != 0F) {
                val prefs = getWeatherPrefs(context).edit()
                prefs.putString("city", userLocalInfo.city)
                prefs.putString("country_code", userLocalInfo.countryCode)
                prefs.putFloat("latitude", userLocalInfo.lat)
                prefs.putFloat("longitude", userLocalInfo.lon)
                prefs.apply()
                // Storing a looked-up city also switches the use-location preference off.
                WeatherPreference.setUseLocationEnabled(context, false)
                return true
            }
            false
        } catch (_: Throwable) {
            false
        }
    }

    //Check network connection available or not
    fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager = context.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as? ConnectivityManager ?: return false
            // From API 23, the active network's transports are checked. Only Wi-Fi, cellular or
            // Ethernet count, so an active network with none of these three reports false.
            if (Build.VERSION.SDK_INT >= 23) {
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                capabilities?.run {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                } ?: false
            } else {
                // Older releases rely on activeNetworkInfo and its connected state.
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo != null && networkInfo.isConnected
            }
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Returns the newer of the GPS and network last-known fixes. It returns null without a
     * location grant or when both providers are disabled, and it never requests a new fix.
     */
    fun getLastBestLocation(context: Context): Location? {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return null
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
            !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        ) {
            return null
        }
        // The GPS provider needs the precise grant; with the approximate one only, it is skipped.
        val locationGPS = if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) else null
        val locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        return if (locationGPS != null && locationNet != null) {
            // Fix times are compared as millis, and on a tie the network fix wins.
            if (locationGPS.time > locationNet.time) locationGPS else locationNet
        } else {
            locationGPS ?: locationNet
        }
    }

    //Build retrofit
    private fun createRetrofit(baseUrl: String): Retrofit {
        // A new OkHttpClient and a new Retrofit instance are built on every call.
        val client = OkHttpClient.Builder().build()
        val builder = Retrofit.Builder()
        builder.baseUrl(baseUrl).client(client).addConverterFactory(
            GsonConverterFactory.create()
        )
        return builder.build()
    }

    //Fetch the latest weather data
    fun fetchWeather(
        context: Context,
        loadCache: Boolean,
        latitude: Double,
        longitude: Double,
        source: String,
        city: String?,
        listener: WeatherListener
    )
    {
        // With loadCache true, a cache under an hour old answers at once. With loadCache false the
        // call goes straight to the in-flight check.
        if (loadCache) {
            val cached = getCachedWeather(context)
            if (cached != null && isCacheValid(cached)) {
                AppExecutors.executeOnMainThread {
                    listener.onResult(WeatherResult.Success(cached, true, city))
                }
                return
            }
        }
        // While a request is in flight only one waiting caller is kept, so a later call replaces
        // an earlier runnable and that earlier listener never gets a result. It runs once, when
        // that request ends. The cache holds that request's place while under an hour old; else,
        // or when the caller asked for fresh data (loadCache false, as for a chosen city), the
        // caller gets its own request.
        if (loadingWeatherApi) {
            runnable = Runnable {
                // Cleared first, so a fetchWeather call made while this runs can queue a new
                // runnable.
                runnable = null
                // A caller that asked for fresh data gets its own request once the earlier one
                // ends.
                if (!loadCache) return@Runnable fetchWeatherFromApi(context, latitude, longitude, source, city, listener)
                val cached = getCachedWeather(context)
                if (cached != null) {
                    // A stale cache gets the listener its own request.
                    if (isCacheValid(cached)) {
                        AppExecutors.executeOnMainThread {
                            listener.onResult(WeatherResult.Success(cached, true, city))
                        }
                    } else fetchWeatherFromApi(context, latitude, longitude, source, city, listener)
                } else {
                    listener.onResult(WeatherResult.Error("Failed"))
                }
            }
            return
        }

        // Reached only when nothing is in flight and no fresh cache was wanted or found.
        fetchWeatherFromApi(context, latitude, longitude, source, city, listener)
    }

    //Calculate distance
    fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val x: Double = (lat1 - lat2) * distPerLat(lat1)
        val y: Double = (lng1 - lng2) * distPerLng(lat1)
        return sqrt(x * x + y * y)
    }


    private fun distPerLng(lat: Double): Double {
        // A quartic polynomial in lat; at lat 0 only the constant term 111301.967182595 remains.
        return 0.0003121092 * lat.pow(4) + 0.0101182384 * lat
            .pow(3) + -17.2385140059 * lat
            .pow(2) + 5.5485277537 * lat + 111301.967182595
    }

    private fun distPerLat(lat: Double): Double {
        // A quartic polynomial in lat like distPerLng; at lat 0 it returns 110579.25662316.
        return -0.000000487305676 * lat.pow(4) + -0.0033668574 * lat
            .pow(3) + 0.4601181791 * lat
            .pow(2) + -1.4558127346 * lat + 110579.25662316
    }
}
