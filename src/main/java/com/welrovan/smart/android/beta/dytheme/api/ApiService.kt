/*
 * Wraps a Retrofit client for the theme and wallpaper backend in one process-wide object. init and
 * createUser register the device once and keep the returned uuid in the "dyThemeApp" preferences.
 * initClient then builds the shared apiService, whose interceptor is created with that uuid. Most
 * content calls follow the same path: check the network, stop once retryCount reaches MAX_RETRY,
 * run init when apiService is null, send the request, and on a 401 call resetClient before calling
 * themselves again with a higher count. Parsed JSON becomes entities that are upserted into
 * DyThemesDatabase and tagged with downloaded and liked state from DyLocalPrefRepository before
 * being returned or passed to a callback. The initializing and isReinititalizing flags make
 * concurrent callers wait with a delay instead of starting a second setup, and the
 * "UserRemoteConfig" flags pending_token_update and pending_l_data carry unsent token and location
 * updates over to the next init.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.core.content.edit
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.api.downloadFile as downloadFileTask
import com.welrovan.smart.android.beta.dytheme.api.fetchThemeMasterResponse as loadThemeMasterResponse
import com.welrovan.smart.android.beta.dytheme.api.findFileSize as findFileSizeTask
import com.welrovan.smart.android.beta.dytheme.api.initAct as initActTask
import com.welrovan.smart.android.beta.dytheme.api.initDy as initDyTask
import com.welrovan.smart.android.beta.dytheme.api.performAppVersionUpdate as updateAppVersionRequest
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.model.TrendingItem
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.byShift
import com.welrovan.smart.android.beta.dytheme.utils.convertMillisToISO8601
import com.welrovan.smart.android.beta.dytheme.utils.parseTimeToMs
import com.welrovan.smart.android.beta.dytheme.utils.toCreatedTime
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import com.welrovan.smart.android.beta.dytheme.utils.toIntList
import com.welrovan.smart.android.beta.dytheme.utils.toRequestBody
import com.welrovan.smart.android.beta.dytheme.utils.toTime
import com.welrovan.smart.android.beta.dytheme.utils.toValidBaseFileUrl
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.news.trends.UserLocInfo
import com.welrovan.smart.android.news.trends.getCountryCode
import java.io.File
import java.net.HttpURLConnection
import java.security.cert.CertPathValidatorException
import java.util.ArrayList
import java.util.Locale
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit

/**
 * All callers share this one client, one set of flags and one retry limit, so a reset started by
 * one call replaces the client for every other caller.
 */
object ApiService {
    /**
     * Each public call stops once its retryCount reaches 2. A call that starts at 0 gets one extra
     * attempt after init or after a 401 reset (0 to 1), while a 403 adds 2 and ends the chain at
     * once.
     */
    private const val MAX_RETRY = 2
    /**
     * Null until initClient runs and again after resetClient; most methods treat null as not ready
     * and call init before sending any request.
     */
    internal var apiService: IApiService? = null
    /**
     * Wall-clock time in ms of the last initClient call; shouldRecreateClient reads it to judge
     * the client's age.
     */
    private var clientIntTime = 0L
    /**
     * Set back to zero by initClient each time a client is built.
     */
    internal var errorCount = 0

    /**
     * When true, shouldRecreateClient reports the client as stale whatever its age; initClient
     * clears it.
     */
    internal var errorOnIntercept = false
    /**
     * Raised while init is working. init, initAct and the master loaders wait on it with a delay
     * rather than a lock, and each return path of init after raising it clears it again.
     */
    internal var initializing = false

    /**
     * True only while resetClient runs its own init; a second resetClient during that time waits 4
     * s instead of wiping the uuid again.
     */
    private var isReinititalizing = false
    private val LOG_TAG = "ApiService"

    /**
     * Every store step below reaches the database through this call to
     * DyThemesDatabase.getDatabase.
     */
    fun getDatabase(context: Context): DyThemesDatabase {
        return DyThemesDatabase.getDatabase(context)
    }

    /**
     * Also cleared by updateAppVersion when starting the update coroutine throws.
     */
    private var isAppUpdateInProgress = false

    internal fun setAppUpdateInProgress(inProgress: Boolean) {
        isAppUpdateInProgress = inProgress
    }

    /**
     * True from the first initClient until resetClient sets the client to null; it does not check
     * the client's age.
     */
    fun isInitialized(): Boolean {
        return apiService != null
    }

    // The client is rebuilt after 30 minutes or after an interceptor error
    private fun shouldRecreateClient(): Boolean {
        // Example: a client built at 1,000,000 ms counts as stale once the clock passes 2,800,000
        // ms, since 30 × 60 × 1000 is 1,800,000 ms.
        return if (System.currentTimeMillis() - clientIntTime > 30 * 60 * 1000 || errorOnIntercept) {
            true
        } else false

    }

    /**
     * Fire-and-forget start. It returns at once if a setup is already running or if a client
     * younger than 30 minutes exists without an interceptor error. Otherwise it runs initDyTask on
     * the IO dispatcher, and the caller gets no result.
     */
    fun initDy(context: Context) {
        if (initializing) return
        if (apiService != null) {
            if (shouldRecreateClient().not()) return
        }
        // GlobalScope keeps the task running after the caller is gone; nothing here waits for it
        // or cancels it.
        GlobalScope.launch(Dispatchers.IO) {
            initDyTask(context)
        }
    }

    /**
     * Suspending start that reports a result. It returns true straight away when a fresh client
     * exists, and otherwise returns initActTask's result computed on IO.
     */
    suspend fun initAct(context: Context): Boolean {
        if (initializing) {
            logMessage("Already Initializing wait")
            // Waits only once and does not check the flag again, so a slow setup may still be
            // running when the checks below are made.
            delay(3000)
        }
        if (apiService != null) {
            if (shouldRecreateClient().not())
                return true
        }
        return withContext(Dispatchers.IO) {
            initActTask(context)
        }
    }

    /**
     * Runs findFileSizeTask on the IO dispatcher and returns its result unchanged.
     */
    suspend fun findFileSize(urlString: String) = withContext(Dispatchers.IO) {
        findFileSizeTask(urlString)
    }

    /**
     * Moves the work to IO and passes the arguments on in a different order: url, onDone, file,
     * then the progress callback. Progress and completion reach the caller only through the two
     * lambdas.
     */
    suspend fun downloadFile(
        url: String,
        file: File,
        downloadProgressFun: (Long, Long) -> Unit,
        onDone: (Boolean) -> Unit
    ) = withContext(Dispatchers.IO) {
        downloadFileTask(url, onDone, file, downloadProgressFun)
    }

    /**
     * Reads the uuid from the "dyThemeApp" preferences, with "" as the default. Callers treat both
     * null and "" as no registered user, and resetClient writes "" to clear it.
     */
    private fun Context.getUUID(): String? = getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
        .getString("uuid", "")

    /**
     * Uses commit = true, so the value is written synchronously before this returns.
     */
    private fun Context.saveUUID(uuid: String) {
        val pref = getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
        pref.edit(commit = true) {
            putString("uuid", uuid)
        }
    }

    /**
     * Registers the device and builds the client. A stored uuid means registration is done, and
     * the method returns SUCCESS without a request. Otherwise it gathers location (or sets
     * pending_l_data), the user id from Crash and a push token, and posts them Base64-encoded to
     * BASE_ENDPOINT through a plain Retrofit instance without the interceptor. A response carrying
     * a non-empty uuid saves it and calls initClient. Every other outcome, certificate errors and
     * any exception included, yields FAILED or FAILED_NO_TOKEN.
     */
    private suspend fun createUser(context: Context, country: String): InitResult {
        if (context.getUUID()?.isNotEmpty() == true) return InitResult.SUCCESS
        //Continue even if type location info or not
        val pref =
            context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
        // Location is optional: a null result still lets registration go ahead, with empty lat,
        // lon, city and state.
        val locInfo = getUserLocalInfo(context, pref)
        var lat = ""
        var lon = ""
        var city = ""
        var state = ""
        if (locInfo != null) {
            lat = locInfo.lat.toString()
            lon = locInfo.lon.toString()
            city = locInfo.city
            state = locInfo.region
        } else {
            // Records that location was sent empty, so a later init with a stored uuid calls
            // updateUserInfo first.
            pref.edit {
                putBoolean("pending_l_data", true)
            }
        }
        try {
            // A missing or empty user id ends registration with FAILED_NO_TOKEN before any network
            // call.
            val userId = Crash.getUserid(context) ?: return InitResult.FAILED_NO_TOKEN
            if (userId.isEmpty()) {
                return InitResult.FAILED_NO_TOKEN
            }
            if (userId.isEmpty()) return InitResult.FAILED_NO_TOKEN

            // Start of the timing logged below for fetching the push token.
            val start = SystemClock.elapsedRealtime()
            var token: String? = getToken()
            if (token == null) {
                // A null token fails the attempt only when Play Services are present and no
                // fallback was recorded before; otherwise the user id is used instead. Example: a
                // first null token on a device with Play Services and the flag unset returns
                // FAILED_NO_TOKEN and stores nothing. On a device without Play Services, the flag
                // is set and the user id is sent.
                if (isGooglePlayServicesAvailable(context) && !pref.getBoolean(
                        "pending_token_update",
                        false
                    )
                ) {
                    return InitResult.FAILED_NO_TOKEN
                }
                // Marks that the real token still has to be sent; an init that finds a stored uuid
                // and this flag calls updateFirebaseToken.
                pref.edit {
                    putBoolean("pending_token_update", true)
                }
                // Without a push token the user id is sent in its place
                token = userId
            }
            logMessage("Loading firebase time:=> ${SystemClock.elapsedRealtime() - start}ms")
            // Version code of this app's own package. It is sent as a plain number, while every
            // string field is Base64-encoded.
            val appVer = ThemeUtils.get().getVersionCode(context, context.packageName)
            logMessage("token: ${token}")
            logMessage("country: ${country}")
            logMessage("lat,lon: ${lat},${lon}")
            logMessage("city: ${city}")
            logMessage("state: ${state}")
            val retorfitClient =
                Retrofit.Builder().baseUrl(BASE_ENDPOINT).build()
            val apiService = retorfitClient.create(IApiService::class.java)
            // The argument order must match IApiService.createUser. Every string goes through
            // toBase64, which trims it, so empty location fields are sent as empty strings.
            val resUserString = apiService.createUser(
                "mdlekrohnl".byShift(-3).toBase64(), token.toBase64(), userId.toBase64(), country.toBase64(),
                "beta".toBase64(), appVer,
                lat.toBase64(), lon.toBase64(), city.toBase64(), state.toBase64()
            )
            if (resUserString.isSuccessful) {
                // A null body becomes "{}", which parses to an object without a uuid and ends in
                // FAILED below.
                val res = resUserString.body()?.string() ?: "{}"
                logMessage("code:${resUserString.code()}=> Response: $res")

                val jRes = JSONObject(res)
                val uuid = jRes.optString("uuid")
                // Only a non-empty uuid counts as success; the uuid is saved before initClient, so
                // the stored value and the new client's interceptor hold the same uuid.
                if (uuid.isNotEmpty()) {
                    context.saveUUID(uuid)
                    initClient(uuid, context)
                    initializing = false
                    return InitResult.SUCCESS
                }
            } else {
                val code = resUserString.code()
                val err = resUserString.errorBody()?.string()
                logMessage("code:$code=> Response: $err")
            }
            // Reached both for a success code whose body has no uuid and for an error code.
            return InitResult.FAILED
        } catch (e: CertPathValidatorException) {
            logMessage("Error CertPathValidatorException creating user: ${e.message}")
            return InitResult.FAILED
        } catch (e: Exception) {
            logMessage("Error while creating user: ${e.message}")
            return InitResult.FAILED
        }
    }

    // The hosts are settings (system properties) that default to the store's hosts.
    private val BASE_ENDPOINT get() = System.getProperty("dytheme.create.url") ?: "https://api.example/javaapi/v1/"
    /**
     * Host used by initClient, separate from the registration host above; like the others, it is
     * read on each access.
     */
    private val CLIENT_ENDPOINT get() = System.getProperty("dytheme.api.url") ?: "https://launcher-backend.example/javaapi/v1/"
    private const val BASE_URL = "https://api.example"
    /**
     * Below API 25 (N_MR1) the default is plain http without a port; from API 25 up it is https on
     * port 8443. A "dytheme.files.url" property overrides both.
     */
    val BASE_FILE_URL get() = System.getProperty("dytheme.files.url") ?:
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) "http://files.example" else "https://files.example:8443"

    /**
     * Sends a push token to the backend together with the app's version code. Returns null on
     * success and a message otherwise; any exception becomes the generic message.
     * pending_token_update is set when offline or when retryCount has reached the limit, and is
     * cleared only after a 2xx response. An existing client is required, and this method does not
     * build one.
     */
    suspend fun updateFirebaseToken(
        context: Context,
        token: String,
        retryCount: Int = 0
    ): String? {

        if (!isNetworkAvailable(context)) {
            // Remember that the token still has to be sent once the network is back
            val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            prefs.edit {
                putBoolean("pending_token_update", true)
            }
            return "No Internet connection"
        }
        if (retryCount >= MAX_RETRY) {
            logMessage("updateToken:Retry attempts exceeded, Please try again")
            val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            prefs.edit {
                putBoolean("pending_token_update", true)
            }
            return "UpdateToken:Retry attempts exceeded, Please try again"
        }
        if (apiService == null) {
            logMessage("updateToken:Api client not initialized yet to update")
            return "Not initialized yet"
        }

        return try {
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28, longVersionCode can carry a major version in its upper 32 bits; toInt
            // keeps only the lower 32 bits, which equal the older versionCode.
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
            val response =
                apiService!!.updateUser(versionCode, token.toBase64())

            if (response.code() == 403) {
                return "emptyList()"
            }

            // The pending flag is cleared only on 2xx, so any other outcome leaves a fallback
            // token marked for resending.
            if (response.isSuccessful) {
                val responseString = response.body()?.string() ?: "{}"

                logMessage("code:" + response.code() + "=> update Token Response: " + responseString)
                val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
                prefs.edit {
                    putBoolean("pending_token_update", false)
                }
                null
            } else if (response.code() >= 400) {
                val error = response.errorBody()?.string()
                if (error != null) {
                    try {
                        logMessage("code:" + response.code() + "=> Error Token Response: " + error)
                        // getString throws JSONException when "message" is absent or the body is
                        // not JSON; both cases end in the generic message through the catch below.
                        val json = JSONObject(error)
                        json.getString("message") ?: "Unknown Error, Please try later"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        "Unknown Error, Please try later"
                    }

                } else {
                    "Unknown Error, Please try later"
                }

            } else {
                "Unknown Error, Please try later"
            }
        } catch (e: Exception) {
            "Unknown Error, Please try later"
        }
    }

    /**
     * Sends the stored location, country and current token in one request. Returns null on success
     * or a message; without location info it returns "No User Data" before any request. A 2xx
     * clears both pending_token_update and pending_l_data, since token and location go out
     * together. Only a 400 has its error body parsed; every other failure gives the generic
     * message.
     */
    private suspend fun updateUserInfo(
        context: Context,
        retryCount: Int = 0
    ): String? {

        if (!isNetworkAvailable(context)) {
            return "No Internet connection"
        }
        if (retryCount >= MAX_RETRY) {
            logMessage("updateToken:Retry attempts exceeded, Please try again")
            return "UpdateToken:Retry attempts exceeded, Please try again"
        }
        if (apiService == null) {
            return "Client Not initialized yet"
        }

        return try {
            val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            val userLocInfo = getUserLocalInfo(context, prefs)
            if (userLocInfo == null) {
                return "No User Data"
            }
            val lat = "${userLocInfo.lat}"
            val lon = "${userLocInfo.lon}"
            val city = userLocInfo.city
            val region = userLocInfo.region
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }

            // The country lookup wins; the country saved with the location is used only when the
            // lookup returns null.
            val countryCode =
                getCountryCode(context) ?: userLocInfo.countryCode
            // A missing token is sent as an empty string, which stays empty after Base64.
            val newToken = getToken() ?: ""
            val response =
                apiService!!.updateUserInfo(
                    versionCode,
                    newToken.toBase64(),
                    lat.toBase64(),
                    lon.toBase64(),
                    city.toBase64(),
                    region.toBase64(),
                    countryCode.toBase64()
                )

            if (response.code() == 403) {
                return "Error in updating user Info"
            }

            if (response.isSuccessful) {
                val responseString = response.body()?.string() ?: "{}"

                logMessage("code:" + response.code() + "=> update Token Response: " + responseString)
                prefs.edit {
                    putBoolean("pending_token_update", false)
                    putBoolean("pending_l_data", false)
                }
                null
            } else if (response.code() == 400) {
                val error = response.errorBody()?.string()
                if (error != null) {
                    try {
                        val json = JSONObject(error)
                        json.getString("message") ?: "Unknown Error, Please try later"
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        "Unknown Error, Please try later"
                    }

                } else {
                    "Unknown Error, Please try later"
                }

            } else {
                "Unknown Error, Please try later"
            }
        } catch (e: Exception) {
            "Unknown Error, Please try later"
        }
    }

    /**
     * Sends the app version without waiting for the result. Offline it does nothing. With no
     * client it builds one from the stored uuid without registering, and it gives up when no uuid
     * is stored. The request runs in GlobalScope on IO, so this method returns before the request
     * is sent.
     */
    fun updateAppVersion(
        context: Context,
        appVersion: Int,
    ) {

        if (!isNetworkAvailable(context)) {
            return
        }
        if (apiService == null) {
            logMessage("updateAppVersion:Api client not initialized waiting to initialize", true)
            var uuid = context.getUUID()
            if (uuid.isNullOrEmpty()) {
                logMessage("updateAppVersion:Api client not initialized because no uuid generated", true)
                return
            } else {
                // Builds the client synchronously, so the second null check below sees the new
                // client.
                initClient(uuid, context)
            }
        }
        if (apiService == null) {
            logMessage("updateAppVersion:Api client not initialized yet to update", true)
            return
        }
        try {

            GlobalScope.launch(Dispatchers.IO) {
                updateAppVersionRequest(appVersion, context)
            }
        } catch (e: Exception) {
            // Reached only if starting the coroutine throws.
            isAppUpdateInProgress = false
        }
    }

    /**
     * Returns trending items for tagType. The result is an empty list when offline, at the retry
     * limit, after a failed init, on a non-2xx response or on any exception. The enum name is
     * upper-cased with Locale.ROOT, so the request does not depend on the device language. Entries
     * that are not JSON objects, or that TrendingItem.fromJSON rejects, are skipped, so the list
     * can be shorter than the array.
     */
    suspend fun getTrending(context: Context, tagType: TagType, retryCount: Int = 0): List<TrendingItem> {
        if (!isNetworkAvailable(context)) {
            return emptyList()
        }

        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again getTrending")
            return emptyList()
        }

        // Copied to a local, so the request and the checks below use one client even if the field
        // changes meanwhile.
        val service = apiService
        if (service != null) {
            try {
                val response = service.getTrending(tagType.name.uppercase(Locale.ROOT))
                if (response.code() == 403) {
                    // Jumps by two, so the next call hits the retry limit
                    return getTrending(context, tagType, retryCount + 2)
                }

                if (response.isSuccessful) {
                    // A null body is treated as an empty array and gives an empty list.
                    val rawJson = response.body()?.string() ?: "[]"
                    val array = JSONArray(rawJson)
                    val list = ArrayList<TrendingItem>()
                    for (i in 0 until array.length()) {
                        val item = array.optJSONObject(i) ?: continue
                        try {
                            list.add(TrendingItem.fromJSON(item, tagType))
                        } catch (_: JSONException) {
                        }
                    }
                    return list
                }
            } catch (e: Exception) {
                logMessage("Error while loading getTrending: " + e.message)
            }
        } else {
            // Builds the client and repeats the call with count + 1; from 0, that leaves room for
            // the repeated request only, with no second init.
            if (init(context) != InitResult.SUCCESS) {
                return emptyList()
            }
            return getTrending(context, tagType, retryCount + 1)
        }
        return emptyList()
    }

    /**
     * Reports an item with a reason and notes, all Base64-encoded. Returns null when the server
     * accepts the report and a message otherwise. TagType.Theme maps to "theme" and every other
     * tag type to "wallpaper". With no client, it waits 500 ms, runs init and calls itself with
     * retryCount + 1.
     */
    suspend fun reportContent(context: Context, id: Int, type: TagType,reason:String,additionalNotes:String, retryCount: Int = 0): String? {
        val defaultError = "Unknown Error, Please try later"
        if (!isNetworkAvailable(context)) {
            return "No Internet connection"
        }

        if (retryCount >= MAX_RETRY) {
            logMessage("reportContent:Retry attempts exceeded, Please try again")
            return "Retry attempts exceeded, Please try again"
        }

        val service = apiService
        if (service != null) {
            try {
                val itemType =
                    when (type) {
                        TagType.Theme -> "theme"
                        else -> "wallpaper"
                    }
                val response =
                    service.report(
                        id.toString().toBase64(),
                        itemType.toBase64(),
                        reason.toBase64(),
                        additionalNotes.toBase64()
                    )
                if (response.code() == 403) {
                    return "emptyList()"
                }

                if (response.isSuccessful) {
                    val responseString = response.body()?.string() ?: "{}"
                    logMessage("code:" + response.code() + "=> Response: $responseString")
                    return null
                } else if (response.code() >= 400) {
                    val rawJson = response.errorBody()?.string()
                    if (rawJson != null) {
                        try {
                            val json = JSONObject(rawJson)
                            val message = json.getString("message")
                            return message ?: defaultError
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            return defaultError
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return defaultError
            }
        } else {
            delay(500)
            if (init(context) != InitResult.SUCCESS) {
                return "Error initializing"
            }
            return reportContent(
                context,
                id,
                type,
                reason,
                additionalNotes,
                retryCount + 1
            )
        }
        return defaultError
    }

    /**
     * Looks up the country code on IO. When the code is non-empty, it subscribes to the messaging
     * topic of that name; a failed subscription is ignored. The code is returned as found, null
     * and empty included.
     */
    suspend fun loadCountry(context: Context): String? {
        val ccode= withContext(Dispatchers.IO) { loadCountryCode(context) }
        try{
            if(ccode!=null && ccode.isNotEmpty()){
                subscribeFirebase(ccode)
            }
        }catch (_: Exception){}
        return ccode
    }

    /**
     * Trims the text and then encodes it with NO_WRAP, so the result has no line breaks. Example:
     * " beta " and "beta" both give "YmV0YQ==", and "" gives "".
     */
    internal fun String.toBase64(): String {
        val bytes = this.trim().toByteArray(Charsets.UTF_8)
        val en= android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
        return en.trim()
    }

    /**
     * Awaits the Firebase token Task; any exception becomes null, which callers treat as having no
     * token.
     */
    internal suspend fun getToken(): String? {
        return try {
            FirebaseMessaging.getInstance().token.await()
        }catch(e:Exception){
            null
        }
    }

    /**
     * The completion listener runs on both success and failure, so this log line does not confirm
     * the subscription.
     */
    fun subscribeFirebase(code:String){
        try{
            FirebaseMessaging.getInstance().subscribeToTopic(code)
                .addOnCompleteListener { task ->
                    Log.d("TAG", "Subscribed for topic "+code)
                }
        }catch (_: Exception){}
    }

    /**
     * Logs right after starting the request, before the request has finished.
     */
    fun unsubscribe(code: String){
        try{
            FirebaseMessaging.getInstance().unsubscribeFromTopic(code)
            Log.d("TAG", "Unsubscribed for topic "+code)
        }catch (_: Exception){}
    }

    /**
     * Any result other than SUCCESS, or any exception, counts as unavailable.
     */
    private fun isGooglePlayServicesAvailable(context: Context): Boolean {
        return try {
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Used after a 401. It drops the client and the stored uuid, so init cannot reuse the old
     * registration and goes through createUser to get a new one. Returns true when that init
     * succeeds. A call made while another reset is running waits 4 s and reports whether a client
     * exists by then, without resetting again.
     */
    private suspend fun resetClient(context: Context): Boolean {
        // a reset is already running; wait for it instead of starting another
        if (isReinititalizing) {
            delay(4000L)
            return apiService != null
        }
        // The order matters: apiService must be null before init, or init would return SUCCESS at
        // once without registering.
        apiService = null
        // Writing "" makes getUUID look empty, which sends init down the registration path.
        context.saveUUID("")
        isReinititalizing = true
        // If another caller's init is already running, this waits 4 s inside init and may get
        // ATTEMPT_FAILED.
        val init = init(context)
        logMessage("Re-Initializing result:=> $init")
        isReinititalizing = false
        return init == InitResult.SUCCESS
    }

    /**
     * Builds the shared client, registering the device first when no uuid is stored. The checks
     * run in this order: an existing client returns SUCCESS; the retry limit returns
     * ATTEMPT_FAILED; another running init means waiting 4 s and reporting whether a client
     * appeared. A stored uuid leads to initClient plus any pending update. Otherwise the path is
     * network, then country, then createUser.
     */
    internal suspend fun init(context: Context, retryCount: Int = 0): InitResult {
        if (apiService != null) return InitResult.SUCCESS

        // Only the country retry below raises retryCount; the content methods call init with the
        // default 0.
        if (retryCount >= MAX_RETRY) return InitResult.ATTEMPT_FAILED

        // another initialization is running; wait for it instead of starting another
        if (initializing) {
            delay(4000)
            return if (apiService != null) InitResult.SUCCESS else InitResult.ATTEMPT_FAILED
        }

        logMessage("Initializing attempt $retryCount")
        initializing = true

        val prefs = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)

        val uuid = context.getUUID()
        if (!uuid.isNullOrEmpty()) {
            // The client is built before the pending updates because both updates return early
            // when apiService is null.
            initClient(uuid, context)
            // pending_l_data wins over pending_token_update. Either update's outcome is only logged,
            // and init still reports SUCCESS once the client is built.
            when {
                prefs.getBoolean("pending_l_data", false) -> {
                    val status = updateUserInfo(context)
                    (status ?: "success").also { logMessage("firebase_status: $it ") }
                    initializing = false
                    return InitResult.SUCCESS
                }

                prefs.getBoolean("pending_token_update", false) -> {
                    val token = getToken()
                    // Without a token the flag stays set, so the next init with a stored uuid
                    // tries again.
                    if (token == null) {
                        initializing = false
                        return InitResult.SUCCESS
                    }
                    (updateFirebaseToken(context, token) ?: "success").also { logMessage("firebase_status: $it ") }
                    initializing = false
                    return InitResult.SUCCESS
                }
            }
            initializing = false
            return InitResult.SUCCESS
        }

        // From here on the device has no uuid, so registration needs the network.
        if (!context.isNetworkAvailable()) {
            initializing = false
            return InitResult.FAILED_NO_NETWORK
        }

        // The cached country code is used first. Only a null or empty one triggers loadCountry,
        // which also subscribes to that country's topic.
        val country =
            context.getCountryCode().takeUnless { it.isNullOrEmpty() } ?: loadCountry(context)
        return if (!country.isNullOrEmpty()) {
            val result = createUser(context, country)
            if (result == InitResult.SUCCESS) {
                // Reads back the uuid that createUser saved; createUser already built a client,
                // and this builds it once more from the stored value.
                val newUuid = context.getUUID()
                if (newUuid != null) {
                    initClient(newUuid, context)
                    initializing = false
                    InitResult.SUCCESS
                } else {
                    initializing = false
                    InitResult.FAILED
                }
            } else {
                // Every non-SUCCESS result from createUser, FAILED_NO_TOKEN included, is reported
                // as ATTEMPT_FAILED.
                initializing = false
                InitResult.ATTEMPT_FAILED
            }
        } else {
            // No country yet: it waits 2 s, clears the flag and tries again with retryCount + 1.
            // Example: starting from 0, a second empty lookup leads to a call with 2, which
            // returns ATTEMPT_FAILED. That makes at most two lookups and 4 s of waiting.
            delay(2000)
            initializing = false
            init(context, retryCount + 1)
        }
    }

    /**
     * Builds the shared client for CLIENT_ENDPOINT with an ApiServiceInterceptor created from this
     * uuid and context, then resets the staleness state. The interceptor is built once per client,
     * so a different uuid needs another initClient call.
     */
    internal fun initClient(uuid: String, context: Context) {
        errorCount = 0
        val builder = Retrofit.Builder().baseUrl(CLIENT_ENDPOINT)
        val clientBuilder = OkHttpClient.Builder().addInterceptor(
            ApiServiceInterceptor(
                uuid, context
            )
        )

        // Connect and write time out after 30 s, reads after 40 s.
        clientBuilder.connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(40, java.util.concurrent.TimeUnit.SECONDS)

        builder.client(clientBuilder.build())

        apiService = builder.build().create(IApiService::class.java)
        // Set after the client is assigned; the 30-minute age in shouldRecreateClient counts from
        // this moment.
        clientIntTime = System.currentTimeMillis()
        errorOnIntercept = false
    }

    /**
     * Fetches the top themes and wallpapers for the user's city and country. Returns (themes,
     * active wallpapers, true) on success and (empty, empty, false) on any failure, so the third
     * value tells an empty result apart from an error. Besides storing the items, it saves each
     * section's lastUpdateData times in "dyThemeApp" under keys ending in _Theme or _Wallpaper.
     */
    suspend fun getTopAll(
        context: Context,
        retryCount: Int
    ): Triple<List<DyThemeEntity>, List<DyWallpaperEntity>, Boolean> {
        if (!context.isNetworkAvailable())
            return Triple(emptyList(), emptyList(), false)
        logMessage("getTopAll => $retryCount   ")
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            return Triple(emptyList(), emptyList(), false)
        }

        if (apiService == null) {
            if (init(context) != InitResult.SUCCESS) {
                return Triple(emptyList(), emptyList(), false)
            }

            return getTopAll(context, retryCount + 1)
        }

        try {
            val dyPref = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)

            var country = getCountryCode(context)

            if (country.isNullOrEmpty()) {
                country = loadCountry(context)
            }

            // Only null triggers a retry; an empty code from loadCountry goes on to the request.
            // This retry skips init and just uses up one attempt.
            if (country == null) {
                return getTopAll(context, retryCount + 1)
            }

            val userLocal = getUserLocalInfo(context, dyPref)
            // Without location info, an empty city is sent.
            val city = userLocal?.city ?: ""

            val response = apiService!!.getTopItems(city.toBase64(), country.toBase64())

            if (response.code() == 403) {
                return getTopAll(context, retryCount + 2)
            }

            if (!response.isSuccessful) {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")

                // Only a 401 resets the client; every other error code returns the failure triple
                // right away.
                if (response.code() == 401) {
                    if (resetClient(context)) {
                        return getTopAll(context, retryCount + 1)
                    } else {
                        return Triple(emptyList(), emptyList(), false)
                    }
                }

                return Triple(emptyList(), emptyList(), false)
            }

            val jsonData = response.body()?.string() ?: "{}"
            val jObject = JSONObject(jsonData)

            val themes = mutableListOf<DyThemeEntity>()
            val wallpapers = mutableListOf<DyWallpaperEntity>()

            // Each section is optional: a missing "themes" key leaves the theme list empty. Inside
            // the section, the array sits under the singular key "theme".
            if (jObject.has("themes")) {
                val themesJson = jObject.getJSONObject("themes")
                val tArray = themesJson.optJSONArray(
                    "theme"
                )
                tArray?.let { array ->
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let {
                            themes.add(it.toDyTheme(0))

                        }

                    }
                }

                val update = themesJson.optJSONObject("lastUpdateData")
                update?.let {
                    // optString gives "" for a missing field, and that "" is what parseTimeToMs
                    // then receives.
                    val lastTagUpdate = it.optString("lastTagUpdate").parseTimeToMs()

                    val lastUpdate = it.optString("lastUpdate").parseTimeToMs()

                    val lastColorUpdate = it.optString("lastColorUpdate").parseTimeToMs()

                    val lastCategoryUpdate = it.optString("lastCategoryUpdate").parseTimeToMs()

                    // The times are kept per content type; the wallpaper block below writes the
                    // same names with a _Wallpaper suffix.
                    val pref = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)

                    val editor = pref.edit()
                    editor.putLong("lastTagUpdate_Theme", lastTagUpdate)
                        .putLong("lastUpdate_Theme", lastUpdate)
                        .putLong("lastColorUpdate_Theme", lastColorUpdate)
                        .putLong("lastCategoryUpdate_Theme", lastCategoryUpdate)
                        .apply()
                    editor.apply()
                }

            }

            if (jObject.has("wallpapers")) {
                val wallpapersJson = jObject.getJSONObject("wallpapers")
                val wArray = wallpapersJson.optJSONArray(
                    "wallpaper"
                )
                wArray?.let { array ->
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let {
                            wallpapers.add(it.toDyWallpaper(0))
                        }
                    }
                }

                val update = wallpapersJson.optJSONObject("lastUpdateData")
                update?.let {
                    val lastTagUpdate = it.optString("lastTagUpdate").parseTimeToMs()

                    val lastUpdate = it.optString("lastUpdate").parseTimeToMs()

                    val lastColorUpdate = it.optString("lastColorUpdate").parseTimeToMs()

                    val lastCategoryUpdate = it.optString("lastCategoryUpdate").parseTimeToMs()

                    val pref = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)

                    val editor = pref.edit()
                    editor.putLong("lastTagUpdate_Wallpaper", lastTagUpdate)
                        .putLong("lastUpdate_Wallpaper", lastUpdate)
                        .putLong("lastColorUpdate_Wallpaper", lastColorUpdate)
                        .putLong("lastCategoryUpdate_Wallpaper", lastCategoryUpdate)
                    editor.apply()
                }
            }

            getDatabase(context).let { db ->
                // Items are stored first, then flagged with the local downloaded/liked state
                val topThemes: List<DyThemeEntity> = if (themes.isNotEmpty()) {
                    db.dyThemesDao().also { dao ->
                        themes.forEach { theme ->
                            dao.upsert(theme)

                            theme.downloaded =
                                DyLocalPrefRepository.isDownloadedTheme(context, theme.packageName)

                            theme.liked =
                                DyLocalPrefRepository.isLiked(
                                    context,
                                    TagType.Theme,
                                    theme.id
                                )
                        }
                    }
                    // Themes are returned without a status filter, unlike the wallpapers below.
                    themes
                } else {
                    emptyList()
                }

                val topWallpapers: List<DyWallpaperEntity> = if (wallpapers.isNotEmpty()) {
                    db.dyWallpapersDao().also { dao ->
                        wallpapers.forEach { wp ->
                            dao.upsert(wp)

                            wp.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(
                                context,
                                wp.uuid
                            )

                            wp.liked =
                                DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, wp.id)

                        }
                    }

                    // Only wallpapers with status 1 are returned
                    wallpapers.toMutableList().filter { it.status == 1 }.toList()
                } else {
                    emptyList()
                }

                // The flag is true even when both lists are empty, as long as the response was
                // parsed.
                return Triple(
                    topThemes,
                    topWallpapers,
                    true
                )
            }

        } catch (ex: Exception) {
            logMessage("Error while top items: ${ex.message}")
        }

        return Triple(emptyList(), emptyList(), false)
    }

    /**
     * Fetches a list of themes from the server, starting from a specific page.
     * Returns themes, total page count, and error details via a callback.
     *
     * @param context The application context used to access the network and services.
     * @param page The page number to be fetched.
     * @param lastLocalTime The timestamp of the most recent local data
     * @param onFinish A function to handle the fetched data or error information.
     *                 It receives a list of [DyThemeEntity], the total number of pages,
     *                 and an optional error message.
     * @param retryCount The number of retries already attempted, used to handle retries upon failure.

     */
    suspend fun getThemes(
        context: Context,
        page: Int,
        lastLocalTime: Long,
        onFinish: suspend (List<DyThemeEntity>, Int, String?) -> Unit,
        retryCount: Int = 0
    ) {
        // Check Network before loading themes
        if (!context.isNetworkAvailable()) {
            onFinish(emptyList(), 1, "Themes=> No Internet connection")
            return
        }

        // Give up once the retry limit is reached
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish(
                emptyList(),
                1,
                "Themes=> Retry attempts exceeded, Please try again"
            )
            return // Prevent further recursive calls
        }

        // Ensure API service is initialized
        if (apiService == null) {
            // A successful init uses one retry, so only one later 401 retry is left.
            if (init(context) != InitResult.SUCCESS) {
                onFinish(emptyList(), 1, "Themes=> Error initializing")
                return
            }
            getThemes(context, page, lastLocalTime, onFinish, retryCount + 1)
            return
        }

        try {
            // Fetch themes from the API
            val date = lastLocalTime.convertMillisToISO8601()
            logMessage("date:$date", true)
            val response = apiService!!.getRecentThemes(page, date)
            if (response.code() == 403) {
                // Forbidden, retry with the count pushed to the limit
                getThemes(context, page, lastLocalTime, onFinish, retryCount + 2)
                return
            }

            val themes = mutableListOf<DyThemeEntity>()
            var totalPages = 1
            if (response.isSuccessful) {
                val responseBody = JSONObject(response.body()?.string() ?: "{}")
                // optInt without a default gives 0 when "totalPages" is missing, while most other
                // list calls default to 1.
                totalPages = responseBody.optInt("totalPages")
                // getJSONArray throws when "themes" is missing; the catch then passes the
                // exception message to onFinish.
                val themesArray = responseBody.getJSONArray("themes")
                logMessage("themes: $page code:${response.code()}=> Response: ${themesArray.length()}")

                for (i in 0 until themesArray.length()) {
                    themesArray.optJSONObject(i)?.let {
                        // Parsed with toDyTheme(1), while the other theme lists pass 0.
                        themes.add(it.toDyTheme(1))
                    }
                }
                // Store themes and fill in their local state
                val themesDao = getDatabase(context).dyThemesDao()
                themes.forEach { theme ->
                    themesDao.upsert(theme)
                    // Theme Download status
                    theme.downloaded =
                        DyLocalPrefRepository.isDownloadedTheme(context, theme.packageName)
                    theme.liked = DyLocalPrefRepository.isLiked(context,TagType.Theme,theme.id)
                }
                // Return fetched themes
                onFinish(themes, totalPages, null)
                return
            } else if (response.code() == 401) {
                // Unauthorized, reset client and retry
                if (resetClient(context)) {
                    getThemes(context, page, lastLocalTime, onFinish, retryCount + 1)
                } else {
                    onFinish(emptyList(), 1, "Themes=> Error initializing")
                }
                return
            } else {
                // Handle unsuccessful response
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
            }
        } catch (e: Exception) {
            // Handle exception
            logMessage("Error while loading themes: ${e.message}")
            onFinish(emptyList(), 1, e.message ?: " Unknown error occurred")
            return
        }
        // Reached only for a response that is not 2xx, 401 or 403. Across all paths, onFinish is
        // called exactly once per top-level call, either here or in the call that was repeated.
        onFinish(emptyList(), 1, "code=> Unknown error occurred")
    }

    /**
     * Returns one page of the newest themes with their page count. Every failure gives (empty, 1),
     * so callers cannot tell an error from an empty page. Themes are stored and tagged before
     * being returned, without a status filter.
     */
    suspend fun getLatestThemes(
        context: Context,
        page: Int,
        retryCount: Int = 0
    ): Pair<List<DyThemeEntity>, Int> {
        if (!isNetworkAvailable(context)) {
            return (emptyList<DyThemeEntity>() to 1)
        }

        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            return (emptyList<DyThemeEntity>() to 1)
        }

        if (apiService == null) {
            val initializeResult = init(context)
            if (initializeResult != InitResult.SUCCESS) {
                return (emptyList<DyThemeEntity>() to 1)
            }
            return getLatestThemes(context, page, retryCount + 1)
        }
        try {
            val response = apiService!!.getLatestThemes(page)
            // Forbidden
            if (response.code() == 403) {
                return getLatestThemes(context, page, retryCount + 2)
            }
            if (!response.isSuccessful) {
                if (response.code() == 401) {
                    val isSuccess = resetClient(context)
                    if (!isSuccess) {
                        return (emptyList<DyThemeEntity>() to 1)
                    }
                    return getLatestThemes(context, page, retryCount + 1)
                } else {
                    logMessage("code:${response.code()}" + "=> Response: ${response.errorBody()?.string()}")
                }
                return (emptyList<DyThemeEntity>() to 1)
            }
            val db = getDatabase(context)

            val list = ArrayList<DyThemeEntity>()
            val jsonResponse = JSONObject(response.body()?.string() ?: "{}")
            // Defaults to 1 page when the field is missing.
            val totalPages = jsonResponse.optInt("totalPages", 1)
            // getJSONArray throws when "themes" is absent, and the catch turns that into (empty,
            // 1).
            jsonResponse.getJSONArray("themes").apply {
                for (i in 0 until this.length()) {
                    optJSONObject(i)?.let {
                        list.add(it.toDyTheme(0))
                    }
                }
            }
            db.dyThemesDao().apply {
                list.forEach { theme ->
                    upsert(theme)
                    theme.downloaded = DyLocalPrefRepository.isDownloadedTheme(context, theme.packageName)
                    theme.liked = DyLocalPrefRepository.isLiked(context, TagType.Theme, theme.id)
                }
            }
            return list to totalPages

        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
        }
        return (emptyList<DyThemeEntity>() to 1)
    }

    // Fetches a page of themes for a category, color or tag, retries after a failed
    // request or a reset of the client, stores the themes and their local state, and
    // returns the list with its page count.
    suspend fun getThemesByTypeId(context: Context,queryType: QueryType,queryId: Int, page:Int, retryCount: Int=0): Pair<List<DyThemeEntity>,Int> {
        if (!isNetworkAvailable(context))
            return Pair(listOf(),1)
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(listOf(),1)
        }

        if (apiService==null){
            return if (init(context)== InitResult.SUCCESS){
                getThemesByTypeId(context,queryType,queryId,page, retryCount + 1)
            }else{
                Pair(listOf(),1)
            }
        }
        try {
            // CATEGORY and COLOR have their own endpoints; any other QueryType value uses the tag
            // endpoint.
            val response=when(queryType) {
                QueryType.CATEGORY-> apiService!!.getThemesByCategoryId(queryId,page)
                QueryType.COLOR-> apiService!!.getThemesByColorId(queryId,page)
                else -> apiService!!.getThemesByTagId(queryId,page)
            }

            if (response.code()==403){
                return getThemesByTypeId(context,queryType,queryId,page,retryCount+2)
            }else if(response.isSuccessful) {
                val db = getDatabase(context)
                val list = ArrayList<DyThemeEntity>()
                // A null body becomes "[]", which JSONObject rejects; the catch then returns
                // (empty, 1).
                val responseString = response.body()?.string() ?: "[]"
                val jsonObject = JSONObject(responseString)

                val totalPage =  jsonObject.optInt("totalPages",1)

                val jsonArray = jsonObject.getJSONArray("themes")
                for (i in 0..<jsonArray.length()) {
                    jsonArray.optJSONObject(i)?.let {
                        list.add(it.toDyTheme(0))
                    }
                }

                // The stored count becomes the number of themes on this page, not a total.
                // Example: a page with 7 themes sets the count for queryId under TagType.Theme to
                // 7.
                when (queryType) {
                    QueryType.CATEGORY-> db.dyCategoriesDao().updateCategoryCount(queryId,list.size,TagType.Theme)
                    QueryType.COLOR-> db.dyColorsDao().updateCount(queryId,list.size,TagType.Theme)
                    else-> db.dyTagsDao().updateCount(queryId,list.size,TagType.Theme)
                }

                db.dyThemesDao().let { dao ->
                    for (item in list) {
                        dao.upsert(item)
                        item.downloaded = DyLocalPrefRepository.isDownloadedTheme(context,item.packageName)
                        item.liked = DyLocalPrefRepository.isLiked(context,TagType.Theme,item.id)
                    }
                }

                return Pair(list,totalPage)
            }else{
                if (response.code() == 401) {
                    if (resetClient(context)){
                       return getThemesByTypeId(context,queryType,queryId,page, retryCount +1)
                    }else{
                        return Pair(listOf(),1)
                    }
                }else {
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                    return Pair(listOf(),1)
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            return Pair(listOf(),1)
        }
    }

    /**
     * Same flow as getThemesByTypeId for a creator name. It runs init when needed, a 403 ends the
     * chain, and a 401 resets the client. The page is stored and returned with totalPages, which
     * defaults to 1. The author string is passed to getThemesByCreator as given, without Base64.
     */
    suspend fun getThemesByAuthorName(context: Context, author: String, page: Int, retryCount: Int = 0): Pair<List<DyThemeEntity>, Int>{
        if(!context.isNetworkAvailable()) return Pair(emptyList(), 1)
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(emptyList(), 1)
        }

        if(apiService == null){
            val result = init(context)
            return if(result == InitResult.SUCCESS){
                getThemesByAuthorName(context, author, page, retryCount + 1)
            } else {
                Pair(emptyList(), 1)
            }
        }

        return try {
            val response = apiService!!.getThemesByCreator(author, page)
            // A 403 pushes the retry count past the limit, so the next call gives up
            if (response.code() == 403) {
                return getThemesByAuthorName(context, author,  page, retryCount + 2)
            }
            if (!response.isSuccessful) {
                if (response.code() == 401) {
                    val result = resetClient(context)
                    return if(result){
                        getThemesByAuthorName(context, author, page, retryCount + 1)
                    } else {
                        Pair(emptyList(), 1)
                    }
                } else {
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                    return Pair(emptyList(), 1)
                }
            }

            val database = getDatabase(context)
            val themes = mutableListOf<DyThemeEntity>()
            // A null body becomes "[]", which fails to parse as an object and ends in the catch.
            val responseString = response.body()?.string() ?: "[]"
            val jsonObject = JSONObject(responseString)
            val totalPages = jsonObject.optInt("totalPages", 1)

            val themesArray = jsonObject.getJSONArray("themes")
            for (i in 0 until themesArray.length()) {
                val theme = themesArray.optJSONObject(i)
                if (theme != null) {
                    themes.add(theme.toDyTheme(0))
                }
            }

            val themesDao = database.dyThemesDao()
            for (dyTheme in themes) {
                themesDao.upsert(dyTheme)

                val packageName = dyTheme.packageName
                dyTheme.isDownloaded = DyLocalPrefRepository.isDownloadedTheme(context, packageName)
                dyTheme.isLiked =
                    DyLocalPrefRepository.isLiked(context, TagType.Theme, dyTheme.id)
            }
            Pair(themes, totalPages)
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            Pair(emptyList(), 1)
        }
    }

    // Theme search query flow: searches themes over the network, stores them
    // and records their downloaded and liked state.
    suspend fun searchThemeQuery(
        context: Context,
        query: String,
        page: Int,
        retryCount: Int
    ): Pair<List<DyThemeEntity>, Int> {
        if (!context.isNetworkAvailable()) return Pair(emptyList(), 1)
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(emptyList(), 1)
        }
        // Local copy of the client, used for the whole call.
        val service = apiService
        if (service == null) {
            if (init(context) == InitResult.SUCCESS) {
                return searchThemeQuery(
                    context,
                    query,
                    page,
                    retryCount + 1
                )
            }
            return Pair(emptyList(), 1)
        }
        try {
            val response = service.searchTheme(query, page)
            if (response.code() == 403) { // Forbidden
                return searchThemeQuery(context, query, page, retryCount + 2)
            }
            // Every failure except 403, a 401 included, is logged and returns (empty, 1) without
            // resetting the client.
            if (!response.isSuccessful) {
                logMessage("code:" + response.code() + "=> Response: " + response.errorBody()?.string())
                return Pair(emptyList(), 1)
            }
            val database = getDatabase(context)

            val dyThemeItems = ArrayList<DyThemeEntity>()
            val responseJson = response.body()?.string() ?: "{}"
            logMessage("Search Response=>" + responseJson)
            val responseObject = JSONObject(responseJson)
            val totalPages = responseObject.optInt("totalPages", 1)
            val themeArray = responseObject.getJSONArray("themes")
            for (i in 0 until themeArray.length()) {
                themeArray.optJSONObject(i)?.also {
                    dyThemeItems.add(it.toDyTheme(0))
                }
            }
            val dyThemesDao = database.dyThemesDao()
            dyThemeItems.forEach {
                dyThemesDao.upsert(it)
                val packId = it.packageName
                it.downloaded = DyLocalPrefRepository.isDownloadedTheme(context, packId)
                it.liked = DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
            }
            return Pair(dyThemeItems, totalPages)
        } catch (e: Exception) {
            logMessage("Error while loading themes: " + e.message)
        }
        return Pair(emptyList(), 1)
    }

    // Theme-loading logic of the service: it fetches a theme from the remote API, retries on
    // failure, refreshes the client when access is refused, and stores the result.
    suspend fun loadTheme(
        context: Context, id: String, source: String, onFinish: suspend (String?) -> Unit, retryCount: Int = 0
    ): DyThemeEntity? {
        if (!context.isNetworkAvailable()) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService == null) {
            val initResult = init(context)
            // A failed init returns null without calling onFinish, so the callback is not reached
            // on every path.
            if (initResult != InitResult.SUCCESS) return null
            return loadTheme(context, id, source, onFinish, retryCount + 1)
        }
        try {
            val response = apiService!!.getTheme(id)

            // Forbidden: one last attempt, which ends in the retry limit
            if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                return loadTheme(context, id, source, onFinish, retryCount + 2)
            }
            if (!response.isSuccessful) {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    val clientReset = resetClient(context)
                    // A failed reset also returns null without calling onFinish.
                    if (!clientReset) return null
                    return loadTheme(context, id, source, onFinish, retryCount + 1)
                } else {
                    onFinish("code:=> Unknown error occurred")
                }
                return null
            }

            val json = response.body()?.string() ?: "{}"
            logMessage("id: $id  code:${response.code()}=> Response: $json", true)
            // The single theme is wrapped in a list to reuse the store-and-tag step; the entity
            // returned is the same object that was stored and tagged.
            val themes = listOf(JSONObject(json).toDyTheme(0)).map {
                getDatabase(context).dyThemesDao().apply {
                    upsert(it)
                    it.downloaded = DyLocalPrefRepository.isDownloadedTheme(context, it.packageName)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Theme, it.id)
                }
                it
            }
            onFinish(null)
            // The list holds exactly one theme, so first() returns it.
            return themes.first()
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
            return null
        }
    }

    // Theme download and like requests. They set up the shared API handle when needed,
    // retry after a reset of the client and report their progress through a callback.
    suspend fun downloadTheme(
        context: Context,
        id: Int,
        onFinish: suspend ((message: String)->Unit),
        retryCount: Int = 0,
    ): String? {
        if (!isNetworkAvailable(context)) {
            onFinish("Theme $id=> No Internet connection")
            return null
        }
        if (retryCount>=MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService ==null) {
            val initR = init(context)
            if (initR != InitResult.SUCCESS) {
                // A failed init is reported with the retry-limit text, the same message as an
                // exhausted retry count.
                onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
                return null
            }
            return downloadTheme(context,id,onFinish,retryCount+1)
        }else {
            try {
                val response = apiService!!.downloadTheme(id)
                // 403 uses up the remaining attempts
                if (response.code()==403) {
                    return downloadTheme(context,id,onFinish,retryCount+2)
                }
                if (response.isSuccessful) {
                    // Returns the "filePath" field. optString gives "" when the field is missing,
                    // so a 2xx without a path returns "" rather than null.
                    return JSONObject(response.body()?.string()?:"{}").optString("filePath")
                }
                val message = "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                logMessage(message)
                if (response.code()==401) {
                    // A 401 with a successful reset repeats the call; a failed reset falls through
                    // to report the message.
                    if (resetClient(context)) {
                        return  downloadTheme(context,id,onFinish,retryCount+1)
                    }
                    onFinish(message)
                    return null
                }
                onFinish(message)
                return null
            } catch (e: Exception) {

                logMessage("Error while loading themes: ${e.message}")
                onFinish(e.message ?: "code:=> Unknown error occurred")
            }
            // Reached only after an exception, which onFinish has already reported.
            return null
        }
    }

    /**
     * Returns "success" on a 2xx and null otherwise. onFinish is called for no network, the retry
     * limit, a failed init and exceptions, but not for a plain error response. A 401 does not
     * reset the client here.
     */
    suspend fun likeTheme(
        context: Context,
        id: Int,
        onFinish: suspend ((message: String)->Unit),
        retryCount: Int = 0,
    ): String? {
        if (!isNetworkAvailable(context)) {
            onFinish ("Theme $id=> No Internet connection")
            return null
        }
        if (retryCount>=MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme Like $id=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService ==null) {
            val initR = init(context)
            if (initR != InitResult.SUCCESS) {
                onFinish("Theme  $id=> Retry attempts exceeded, Please try again")
                return null
            }
            return likeTheme(context,id,onFinish,retryCount+1)
        }
        try {
            val response = apiService!!.likeTheme(id)
            // 403 uses up the remaining attempts
            if (response.code()==403) {
                return likeTheme(context,id,onFinish,retryCount+2)
            }
            if (response.isSuccessful) {
                return  "success"
            }
            logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
            return null

        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish( e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

    // Loads wallpapers changed since lastLocalTime, stores them locally and reports the
    // active ones through onFinish; retries after client init, 401 reset or 403.
    suspend fun getWallpapers(
        context: Context,
        page: Int,
        lastLocalTime: Long,
        onFinish: suspend (List<DyWallpaperEntity>, Int, String?) -> Unit,
        retryCount: Int,
    ) {
        val unknownErrorMessage = "code:=> Unknown error occurred"
        if (!context.isNetworkAvailable()) {
            onFinish(
                emptyList(),
                1,
                "Wallpapers=> No Internet connection"
            )
            return
        }

        if (retryCount >= MAX_RETRY) {
            logMessage(
                "Retry attempts exceeded, Please try again"
            )
            onFinish(
                emptyList(),
                1,
                "Wallpapers=> Retry attempts exceeded, Please try again"
            )
            return
        }

        if (apiService == null) {
            val initResult = init(context)
            if (initResult != InitResult.SUCCESS) {
                onFinish(emptyList(), 1, "Wallpapers=> Error initializing")
                return
            }
            getWallpapers(context, page, lastLocalTime, onFinish, retryCount + 1)
            return
        }

        try {
            val isoDate = lastLocalTime.convertMillisToISO8601()
            logMessage("Wallpaper date:$isoDate", true)
            val response = apiService!!.getRecentWallpapers(
                page,
                isoDate
            )
            if (response.code() == 403) {
                getWallpapers(context, page, lastLocalTime, onFinish, retryCount + 2)
                return
            }
            if (!response.isSuccessful) {
                logMessage(
                    "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                )
                // A 401 whose reset fails, and any other error code, fall through to the
                // unknown-error callback at the end.
                if (response.code() == 401) {
                    if (resetClient(context)) {
                        getWallpapers(context, page, lastLocalTime, onFinish, retryCount + 1)
                        return
                    }
                }
            } else {
                val wallpapers = mutableListOf<DyWallpaperEntity>()
                val responseString = response.body()?.string() ?: "{}"
                val json = JSONObject(responseString)
                val totalItems = json.optInt("total")
                val currentPage = json.optInt("page")
                // optInt without a default gives 0 pages when "totalPages" is missing.
                val totalPages = json.optInt("totalPages")
                val jsonArray = json.getJSONArray("wallpapers")
                logMessage(
                    "wallpapers: $page code:${response.code()}=> Response: ${jsonArray.length()}"
                )
                for (i in 0 until jsonArray.length()) {
                    jsonArray.optJSONObject(i)?.let {
                        // Parsed with toDyWallpaper(1), just as getThemes uses toDyTheme(1).
                        wallpapers.add(it.toDyWallpaper(1))
                    }
                }
                val dao = getDatabase(context).dyWallpapersDao()
                wallpapers.forEach {
                    dao.upsert(it)
                    it.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)
                }
                // All parsed wallpapers are stored, but only those with status 1 reach onFinish.
                // Example: 12 parsed with 3 of status 0 means 12 upserts and 9 reported, with
                // totalPages unchanged.
                val activeWallpapers = wallpapers.toMutableList().filter { wallpaper ->
                    wallpaper.status == 1
                }.toList()
                onFinish(activeWallpapers, totalPages, null)
                return
            }
        } catch (e: Exception) {
            logMessage(
                "Error while loading wallpapers: ${e.message}"
            )
            onFinish(emptyList(), 1, e.message ?: unknownErrorMessage)
            return
        }
        // Reached only for an unsuccessful response that did not lead to a repeated call.
        onFinish(emptyList(), 1, unknownErrorMessage)
    }

    /**
     * Returns the newest active wallpapers for page with their page count (default 1), or (empty,
     * 1) on any failure. Non-2xx responses, 401 included, are only logged; the client is not reset
     * here.
     */
    suspend fun getLatestWallpapers(context: Context, page: Int, retryCount: Int = 0): Pair<List<DyWallpaperEntity>, Int> {
        // Check network connection
        if (!context.isNetworkAvailable()) {
            return Pair(emptyList(), 1)
        }

        // Stop after too many retries
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(emptyList(), 1)
        }

        if (apiService == null) {
            val initResult =  init(context)
            if(initResult != InitResult.SUCCESS) {
                return Pair(emptyList(), 1)
            }
            return getLatestWallpapers(context, page, retryCount + 1)
        }

        try {
            // Start loading
            val response = apiService!!.getLatestWallpapers(page)
            if (response.code() == 403) {
                return getLatestWallpapers(context, page, retryCount + 2)
            }

            // Handle response
            if (response.isSuccessful) {
                val db = getDatabase(context)
                val wallpapers = mutableListOf<DyWallpaperEntity>()
                val jsonString = response.body()?.string() ?: "{}"
                val jsonObject = JSONObject(jsonString)
                val totalPages = jsonObject.optInt("totalPages", 1)
                val jsonArray: JSONArray = jsonObject.getJSONArray("wallpapers")
                for (i in 0 until jsonArray.length()) {
                    val wallpaperJson = jsonArray.optJSONObject(i)
                    if (wallpaperJson != null) {
                        wallpapers.add(wallpaperJson.toDyWallpaper(0))
                    }
                }

                // Insert wallpapers into the database
                val dao = db.dyWallpapersDao()
                for (wallpaper in wallpapers) {
                    dao.upsert(wallpaper)
                    wallpaper.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, wallpaper.uuid)
                    wallpaper.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, wallpaper.id)
                }

                // Return only the wallpapers whose status is 1
                return Pair(wallpapers.toMutableList().filter { it.status == 1 }.toList(), totalPages)
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
            }
        }
        catch (ex: Exception) {
            logMessage("Error while loading themes: ${ex.message}")
        }
        return Pair(emptyList(), 1)
    }

    /**
     * Loads wallpapers for a category, color or tag. The body runs inside apiService?.also, and
     * the ?: run branch handles a null client by running init and calling itself with retryCount +
     * 1. The retry limit, a failed init, an error code or an exception all reach the final (empty,
     * 1). A 401 is logged like any other error.
     */
    suspend fun getWallpapersByTypeId(
        context: Context,
        queryType: QueryType,
        queryId: Int,
        page: Int = 1,
        retryCount: Int = 0
    ): Pair<List<DyWallpaperEntity>, Int> {
        val mwList: ArrayList<DyWallpaperEntity> = arrayListOf()
        var totalPage = 1
        // Offline, the call returns the still-empty list with a page count of 1.
        if (!context.isNetworkAvailable()) return mwList to totalPage
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
        } else {
            apiService?.also { service ->
                try {
                    val response = when (queryType) {
                        QueryType.CATEGORY -> service.getWallpapersByCategoryId(queryId, page)
                        QueryType.COLOR -> service.getWallpapersByColorId(queryId, page)
                        else -> service.getWallpapersByTagId(queryId, page)
                    }
                    // 403: call again with the retry limit already reached
                    if (response.code() == 403) {
                        return getWallpapersByTypeId(context, queryType, queryId, page, retryCount + 2)
                    } else if (response.isSuccessful) {
                        val db = getDatabase(context)
                        val body = response.body()?.string() ?: "{}"
                        val jObj = JSONObject(body)
                        totalPage = jObj.optInt("totalPages", 1)
                        val jArr = jObj.getJSONArray("wallpapers")
                        for (i in 0 until jArr.length()) {
                            jArr.optJSONObject(i)?.also { mwList.add(it.toDyWallpaper(0)) }
                        }
                        // Counts use the list size before the status filter. Example: 10
                        // wallpapers with 2 inactive store a count of 10 for queryId and return 8.
                        when (queryType) {
                            QueryType.CATEGORY -> db.dyCategoriesDao()
                                .updateCategoryCount(queryId, mwList.size, TagType.Wallpaper)

                            QueryType.COLOR -> db.dyColorsDao()
                                .updateCount(queryId, mwList.size, TagType.Wallpaper)

                            else -> db.dyTagsDao()
                                .updateCount(queryId, mwList.size, TagType.Wallpaper)
                        }
                        db.dyWallpapersDao().also { dao ->
                            for (it in mwList) {
                                dao.upsert(it)
                                val uuid = it.uuid
                                it.downloaded =
                                    DyLocalPrefRepository.isDownloadedWallpaper(context, uuid)
                                it.liked = DyLocalPrefRepository.isLiked(
                                    context, TagType.Wallpaper, it.id
                                )
                            }
                        }
                        return mwList.filter { it.status == 1 } to totalPage
                    } else logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                } catch (e: Exception) {
                    logMessage("Error while loading themes: ${e.message}")
                }
            } ?: run {
                if (init(context) == InitResult.SUCCESS)
                    return getWallpapersByTypeId(context, queryType, queryId, page, retryCount + 1)
            }
        }
        return emptyList<DyWallpaperEntity>() to 1
    }

    /**
     * fetch wallpapers by author name from api
     */
    suspend fun getWallpapersByAuthorName(context: Context, author: String, page: Int, retryCount: Int = 0): Pair<List<DyWallpaperEntity>, Int> {
        if (!context.isNetworkAvailable()) {
            return Pair(emptyList(), 1)
        }
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(emptyList(), 1)
        }

        // Initialize the client first if it is not set up yet
        if (apiService == null) {
            val state = init(context)
            if (state != InitResult.SUCCESS) {
                return Pair(emptyList(), 1)
            }
            return getWallpapersByAuthorName(context, author, page, retryCount + 1)
        }

        try {
            val response = apiService!!.getWallpapersByCreator(author, page)
            if (response.code() == 403) {
                // A 403 adds 2 to the retry count, so from 0 the next call reaches MAX_RETRY and
                // returns empty without another request.
                return getWallpapersByAuthorName(context, author, page, retryCount + 2)
            }

            if (response.isSuccessful) {
                // A null body becomes "[]", which JSONObject cannot parse, so the catch returns
                // (empty, 1).
                val data = response.body()?.string() ?: "[]"
                val wallpapers = mutableListOf<DyWallpaperEntity>()

                val json = JSONObject(data)
                val totalPages = json.optInt("totalPages", 1)
                val array = json.getJSONArray("wallpapers")

                for (i in 0 until array.length()) {
                    val jsonObject = array.optJSONObject(i)
                    if (jsonObject != null) {
                        val wallpaper = jsonObject.toDyWallpaper(0)
                        wallpapers.add(wallpaper)
                    }
                }

                val wallpapersDao = getDatabase(context).dyWallpapersDao()
                wallpapers.forEach {

                    wallpapersDao.upsert(it)
                    it.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, it.uuid)
                    it.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, it.id)

                }

                val filteredWallpapers = wallpapers.filter { it.status == 1 }

                return Pair(filteredWallpapers, totalPages)
            }

            // Checked after the success branch, so only error responses reach it.
            if (response.code() == 401) {
                if (resetClient(context)) {
                    return getWallpapersByAuthorName(context, author, page, retryCount + 1)
                }
                return Pair(emptyList(), 1)
            }

            logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")

            return Pair(emptyList(), 1)
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            return Pair(emptyList(), 1)
        }
    }

    /**
     * Searches wallpapers by query and returns the active ones with the page count. list and
     * totalPages start as the empty result, so every early return hands back (empty, 1). A 401 is
     * treated like any other error: logged, with no reset.
     */
    suspend fun searchWallpaperQuery(context: Context, query: String, page: Int, retryCount:Int  = 0): Pair<List<DyWallpaperEntity>,Int> {
            var list = emptyList<DyWallpaperEntity>()
            var totalPages = 1
            if (!context.isNetworkAvailable()){
                return Pair(list,totalPages)
            }
            if(retryCount >= MAX_RETRY){
                logMessage("Retry attempts exceeded, Please try again")
                return Pair(list,totalPages)
            }
            // A null client runs init; on success the call repeats with retryCount + 1, otherwise
            // the empty result is returned from inside run.
            val service = apiService ?: run {
                val init = init(context)
                if (init == InitResult.SUCCESS) {
                    return searchWallpaperQuery(context, query, page, retryCount+1)
                }
                return Pair(list,totalPages)
            }
            try {
                val response: Response<ResponseBody> = service.searchWallpaper(query, page)

                // On 403, use up the retry budget so the next call stops
                if (response.code() == 403) {
                    return searchWallpaperQuery(context, query, page, retryCount+2)
                }
                if (!response.isSuccessful) {
                    val code = response.code()
                    val error = response.errorBody()?.string()
                    logMessage( "code:$code=> Response: $error")
                    return Pair(list,totalPages)
                }

                list = arrayListOf()
                val body = response.body()?.string() ?: "{}"

                val json = JSONObject(body)
                totalPages = json.optInt("totalPages", 1)

                val array = json.getJSONArray("wallpapers")
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.let { data ->
                        list.add(data.toDyWallpaper(0))
                    }
                }

                // Store each wallpaper and fetch its downloaded & liked status
                val dao = getDatabase(context).dyWallpapersDao()
                list.forEach { w ->
                    dao.upsert(w)
                    w.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, w.uuid)
                    w.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, w.id)
                }

                // Filtering happens after storing, so inactive wallpapers are stored but not
                // returned.
                list = list.filter { it.status == 1 }

            } catch (e: Exception) {
                logMessage("Error while loading themes: ${e.message}")
                return Pair(emptyList(), 1)
            }
        return Pair(list,totalPages)
    }

    /**
     * Loads one wallpaper by id, stores it with its downloaded and liked state, and returns it,
     * passing null to onFinish on success. A failed init returns null without calling onFinish. A
     * 401 with a successful reset repeats the call, and any other failure reaches the
     * unknown-error callback at the end.
     */
    suspend fun loadWallpaper(
        context: Context,
        id: String,
        source: String,
        onFinish: suspend (String?) -> Unit,
        retryCount: Int
    ): DyWallpaperEntity? {
        if (!context.isNetworkAvailable()) {
            onFinish.invoke("Theme $id=> No Internet connection")
            return null
        }
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish.invoke("Theme  $id=> Retry attempts exceeded, Please try again")
            return null
        }
        // The non-null local shadows the field, so no !! is needed below.
        val apiService = this.apiService ?: run {
            // Attempt to recreate the ApiService instance if initially null
            val success = init(context)
            if (success == InitResult.SUCCESS) {
                return loadWallpaper(context, id, source, onFinish, retryCount + 1)
            }
            return null
        }

        try {
            val response = apiService.getWallpaper(id)
            if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                // Adding 2 makes the next call stop at the retry limit
                return loadWallpaper(context, id, source, onFinish, retryCount + 2)
            }

            if (!response.isSuccessful) {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    val success = resetClient(context)
                    if (success) {
                        // Retry the request after resetting the client
                        return loadWallpaper(context, id, source, onFinish, retryCount + 1)
                    }
                }
            } else {
                val body = response.body()?.string() ?: "{}"
                val jsonObject = JSONObject(body)
                val wallpaper = jsonObject.toDyWallpaper(0)
                val database = getDatabase(context)
                val wallpapers = listOf(wallpaper)
                val dao = database.dyWallpapersDao()
                for (item in wallpapers) {
                    dao.upsert(item)
                    item.isDownloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, item.uuid)
                    item.isLiked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, item.id)
                }
                val result = wallpapers.toMutableList()
                    .filter { it.status == 1 }
                    .toList()
                    .first()
                onFinish.invoke(null)
                return result
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish.invoke(e.message ?: "code:=> Unknown error occurred")
            return null
        }
        onFinish.invoke("code:=> Unknown error occurred")
        return null
    }

    /**
     * Asks the server for a wallpaper's download path. Returns the "filepath" field ("" when
     * absent), or null after reporting the problem through onFinish. There is no 401 reset here;
     * every error code is reported once with its body.
     */
    suspend fun downloadWallpaper(context: Context, id: Int, onFinish: suspend (errorResponse: String)->Unit, retryCount: Int = 0): String? {
        if (!isNetworkAvailable(context)) {
            onFinish("Theme ${id}=> No Internet connection")
            return null
        }
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  ${id}=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService == null) {
            // Auto-initialize if needed
            val result = init(context)
            if (result != InitResult.SUCCESS) {
                onFinish("Theme  ${id}=> Retry attempts exceeded, Please try again")
                return null
            }
            return downloadWallpaper(context, id, onFinish, retryCount + 1)
        }

        try {
            val response = apiService!!.downloadWallpaper(id)

            if (response.code() == 403) {
                // Call again with the retry limit reached, which reports the failure
                return downloadWallpaper(context, id, onFinish,retryCount + 2)
            }

            if (response.isSuccessful) {
                val downloadResponse =
                    JSONObject(response.body()?.string() ?: "{}")
                return  downloadResponse.optString("filepath")
            } else {
                // The error body can only be read once
                val errorMessage = "code:${response.code()}=> Response: ${response.errorBody()?.string()}"
                logMessage(errorMessage)
                onFinish(errorMessage)
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

    /**
     * Does for wallpapers what likeTheme does for themes: "success" on a 2xx and null otherwise.
     * onFinish covers no network, the retry limit, a failed init and exceptions, but not plain
     * error responses. A 401 does not reset the client.
     */
    suspend fun likeWallpaper(
        context: Context,
        id: Int,
        onFinish: suspend (errorResponse: String) -> Unit,
        retryCount: Int = 0
    ): String? {
        if (!isNetworkAvailable(context)) {
            onFinish("Theme ${id}=> No Internet connection")
            return null
        }
        if (retryCount >= MAX_RETRY) {
            logMessage("Retry attempts exceeded, Please try again")
            onFinish("Theme  ${id}=> Retry attempts exceeded, Please try again")
            return null
        }
        if (apiService == null) {
            // Auto-initialize if needed
            val result = init( context)
            if (result != InitResult.SUCCESS) {
                onFinish("Theme  ${id}=> Retry attempts exceeded, Please try again")
                return null
            }
            // After init, retry the request
            return likeWallpaper(context, id, onFinish, retryCount + 1)
        }

        try {
            val response = apiService!!.likeWallpaper(id)

            if (response.code() == 403) {
                return likeWallpaper(context, id, onFinish, retryCount + 2)
            }

            if (response.isSuccessful) {
                return "success"
            } else {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                return null
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            onFinish(e.message ?: "code:=> Unknown error occurred")
        }
        return null
    }

    /**
     * Requests the theme tags, categories and colors changed since the latest stored update
     * times and saves them to the local database.
     * Returns null on success, otherwise an error message.
     */
    suspend fun loadThemeMaster(context: Context, retryCount: Int): String? {
        if (!isNetworkAvailable(context)) return "Theme Master=> No Internet connection"
        if (retryCount >= MAX_RETRY) {
            logMessage("Theme Master=> Retry attempts exceeded, Please try again")
            return "Theme Master=> Retry attempts exceeded, Please try again"
        }
        // Waits once for 2 s if an init is running; the null check below then decides whether to
        // run init itself.
        if (initializing) delay(2000L)
        apiService ?: run {
            val result = init(context)
            return if (result == InitResult.SUCCESS) loadThemeMaster(context, retryCount + 1) else "Error initializing"
        }

        return try {
            val database = getDatabase(context)
            // A table with no stored time gives 0 ms instead of null.
            val latestTimeTag = database.dyTagsDao().getLatestTimeTags(TagType.Theme) ?: 0L
            val latestTimeColors = database.dyColorsDao().getLatestTimeColors(TagType.Theme) ?: 0L
            val latestTimeCategory = database.dyCategoriesDao().getLatestTimeCategory(TagType.Theme) ?: 0L

            val jsonParam = JSONObject()
            jsonParam.put("tagLastUpdate", convertMillisToISO8601(latestTimeTag))
            jsonParam.put("categoryLastUpdate", convertMillisToISO8601(latestTimeCategory))
            jsonParam.put("colorLastUpdate", convertMillisToISO8601(latestTimeColors))

            val start = SystemClock.elapsedRealtime()
            // The three times travel in jsonParam through loadThemeMasterResponse on the IO
            // dispatcher; start and end time the call for the log.
            val loadThemeMasterResponse = withContext(Dispatchers.IO) {
                loadThemeMasterResponse(jsonParam)
            }
            val end = SystemClock.elapsedRealtime()

            val timeTaken = end - start
            logMessage("Code ${loadThemeMasterResponse.code()}⏱️ loadThemeMaster: Total Time = ${timeTaken}ms, RetryCount = $retryCount")
            when {
                // A 403 adds 2, so the next call reaches the retry limit and returns its message.
                loadThemeMasterResponse.code() == 403 -> return loadThemeMaster(context, retryCount + 2)
                loadThemeMasterResponse.isSuccessful -> {
                    val json = loadThemeMasterResponse.body()?.string() ?: "{}"
                    val responseJson = JSONObject(json)
                    val tagsArray = responseJson.optJSONArray("tags") ?: JSONArray()
                    val categoriesArray = responseJson.optJSONArray("categories") ?: JSONArray()
                    val colorsArray = responseJson.optJSONArray("colors") ?: JSONArray()
                    // The "storage_server_url" value passes through toValidBaseFileUrl before it
                    // is stored as storage_url_Theme.
                    val storageServerUrl = toValidBaseFileUrl(responseJson.optString("storage_server_url"))
                    logMessage("Theme:storageUrl: $storageServerUrl  ,c: ${categoriesArray.length()}, c:${colorsArray.length()} , t:${tagsArray.length()} ")
                    //Disable
                    responseJson.optJSONArray("inactiveThemeIds")?.toIntList()?.let {
                        // Every id in inactiveThemeIds goes through updateDisable; a missing or
                        // empty array skips this step.
                        if (it.isNotEmpty()) {
                            val themesDao = database.dyThemesDao()
                            for (id in it) {
                                themesDao.updateDisable(id)
                            }
                        }
                    }

                    val sharedPreferences = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("storage_url_Theme", storageServerUrl)
                    // commit writes synchronously, so the URL is saved before the tables are
                    // updated.
                    editor.commit()

                    val typeTag = TagType.Theme
                    if (categoriesArray.length() > 0) {
                        val categoryDao = database.dyCategoriesDao()
                        for (index in 0 until categoriesArray.length()) {
                            // optJSONObject returns null for an entry that is not an object.
                            // Reading from it then throws, and the catch returns the exception's
                            // message or the unknown-error text.
                            val obj = categoriesArray.optJSONObject(index)
                            val dyCategoryEntity = DyCategoryEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                imagePath = obj.optString("imagePath"),
                                time = obj.toTime(),
                                createdMs = obj.toCreatedTime(),
                                type = typeTag,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            categoryDao.upsert(dyCategoryEntity)
                        }
                    }

                    if (tagsArray.length() > 0) {
                        val tagsDao = database.dyTagsDao()
                        for (index in 0 until tagsArray.length()) {
                            val obj = tagsArray.optJSONObject(index)
                            val dyTagsEntity = DyTagsEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                time = obj.toTime(),
                                createdMs = obj.toCreatedTime(),
                                type = typeTag,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            tagsDao.upsert(dyTagsEntity)
                        }
                    }

                    if (colorsArray.length() > 0) {
                        val colorsDao = database.dyColorsDao()
                        for (index in 0 until colorsArray.length()) {
                            val obj = colorsArray.optJSONObject(index)
                            val dyColorsEntity = DyColorsEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                time = obj.toTime(),
                                type = typeTag,
                                hexCode = obj.optString("hexCode"),
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            colorsDao.upsert(dyColorsEntity)
                        }
                    }
                    // null tells the caller the sync succeeded.
                    null
                }

                else -> {
                    val resCode = loadThemeMasterResponse.code()
                    val resData = loadThemeMasterResponse.errorBody()?.string()
                    logMessage("code:$resCode=> Response: $resData")
                    return when (loadThemeMasterResponse.code()) {
                        // Only a 401 resets the client and repeats the call; every other code
                        // returns the unknown-error text.
                        401 -> {
                            if (resetClient(context)) {
                                loadThemeMaster(context, retryCount + 1)
                            } else {
                                "code:=> Unknown error occurred"
                            }
                        }
                        else -> {
                            "code:=> Unknown error occurred"
                        }

                    }
                }
            }
        } catch (e: Exception) {
            logMessage("Error while Themes: loadThemeMaster ${e.message}")
            e.message ?: "code:=> Unknown error occurred"
        }
    }

    /**
     * Does for TagType.Wallpaper what loadThemeMaster does for themes. It sends the latest stored
     * tag, category and color times, disables the ids in inactiveWallpaperIds, saves
     * storage_url_Wallpaper, and upserts the three lists, with count -1 for entries whose status
     * is false. It calls getWallpaperMasterUpdated on the shared client directly. Returns null on
     * success or a message.
     */
    suspend fun loadWallpaperMaster(context: Context, retryCount: Int = 0): String? {
        if (!isNetworkAvailable(context)) return "Wallpaper Master=> No Internet connection"
        if (retryCount >= MAX_RETRY) {
            logMessage("Wallpaper Master=> Retry attempts exceeded, Please try again")
            return "Wallpaper Master=> Retry attempts exceeded, Please try again"
        }
        if (initializing) {
          delay(2000)
        }
            if (apiService == null) {
                if (init(context) == InitResult.SUCCESS) {
                    return loadWallpaperMaster(context, retryCount + 1)
                }
                return "Error initializing"
            }
            try {
                val database = getDatabase(context)
                val tagLastUpdate = database.dyTagsDao().getLatestTimeTags(TagType.Wallpaper) ?: 0L // in millis
                val colorLastUpdate =database.dyColorsDao().getLatestTimeColors(TagType.Wallpaper) ?: 0L // in millis
                val categoryLastUpdate =
                    database.dyCategoriesDao().getLatestTimeCategory(TagType.Wallpaper)?: 0L // in millis
                val requestBody = JSONObject().apply {
                    put("tagLastUpdate", convertMillisToISO8601(tagLastUpdate))
                    put("categoryLastUpdate", convertMillisToISO8601(categoryLastUpdate))
                    put("colorLastUpdate", convertMillisToISO8601(colorLastUpdate))
                }.toRequestBody()
                val response = apiService!!.getWallpaperMasterUpdated(requestBody)
                if (response.code() == 403) {
                    return loadWallpaperMaster(context, retryCount + 2)
                }
                if (response.isSuccessful) {
                    val responseBody = response.body()?.string() ?: "{}"
                    val resultJson = JSONObject(responseBody)
                    val tagsArray = resultJson.optJSONArray("tags") ?: JSONArray()
                    val categoriesArray = resultJson.optJSONArray("categories") ?: JSONArray()
                    val colorsArray = resultJson.optJSONArray("colors") ?: JSONArray()
                    val storageUrl = resultJson.optString("storage_server_url").toValidBaseFileUrl()
                    resultJson.optJSONArray("inactiveWallpaperIds")?.let {
                        it.toIntList().let { list ->
                            if (list.isNotEmpty()) {
                                val wallpapersDao = database.dyWallpapersDao()
                                list.forEach { id ->
                                    wallpapersDao.updateDisable(id)
                                }
                            }
                        }
                    }
                    logMessage(
                        "WALL:storageUrl: $storageUrl  ,c: ${categoriesArray.length()}, " +
                                "c:${colorsArray.length()} , t:${tagsArray.length()} "
                    )
                    val editor = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE).edit()
                    editor.putString("storage_url_Wallpaper", storageUrl)
                    editor.commit()
                    val tagType = TagType.Wallpaper
                    if (categoriesArray.length() > 0) {
                        val dao = database.dyCategoriesDao()
                        for (i in 0 until categoriesArray.length()) {
                            val obj = categoriesArray.optJSONObject(i)
                            val category = DyCategoryEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                imagePath = obj.optString("imagePath"),
                                time = (obj.toTime()),
                                createdMs = (obj.toCreatedTime()),
                                type = tagType,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            dao.upsert(category)
                        }
                    }
                    if (tagsArray.length() > 0) {
                        val dao = database.dyTagsDao()
                        for (i in 0 until tagsArray.length()) {
                            val obj = tagsArray.optJSONObject(i)
                            val category = DyTagsEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                time = (obj.toTime()),
                                createdMs = (obj.toCreatedTime()),
                                type = tagType,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            dao.upsert(category)
                        }
                    }
                    if (colorsArray.length() > 0) {
                        val dao = database.dyColorsDao()
                        for (i in 0 until colorsArray.length()) {
                            val obj = colorsArray.optJSONObject(i)
                            val category = DyColorsEntity(
                                id = obj.optInt("id"),
                                name = obj.optString("name"),
                                hexCode = obj.optString("hexCode"),
                                time = (obj.toTime()),
                                type = tagType,
                                count = if (obj.optBoolean("status", true)) obj.optInt("count") else -1
                            )
                            dao.upsert(category)
                        }
                    }
                    return null
                }
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")

                // A 401 with a successful reset repeats the call; a failed reset falls through to
                // the generic message.
                if (response.code() ==401) {
                    // Sign in again, reset bearer token
                    if (resetClient(context)) {
                        return loadWallpaperMaster(context, retryCount + 1)
                    }
                }
                return "code:=> Unknown error occurred"
            } catch (e: Exception) {
                logMessage("Error while Wallpapers:loadWallpaperMaster ${e.message}")
                return e.message ?: "code:$=> Unknown error occurred"
            }
    }

    private const val loginApiHeaderKey = "adeep-auth-key"
    private const val loginApiHeaderValue = "YOUR_API_AUTH_KEY"

    private const val DY_THEME_SHARED_PREF = "DyThemeSharedPref"
    /**
     * 15 × 3600 × 1000 = 54,000,000 ms, which is 15 hours.
     */
    private const val refreshTokenInterval: Long = 15 * (3600) * 1000
    /**
     * 23 × 3600 × 1000 = 82,800,000 ms, which is 23 hours.
     */
    private const val loginCounterRefreshInterval: Long = (23 * 3600) * 1000
    private const val dyThemeLastUpdate = "dyThemeLastUpdate"
    private const val dyThemeBasicLastUpdate = "dyThemeBasicLastUpdate"
    private const val dyThemeFirstSyncDone = "dyThemeFirstSyncDone"
    private const val dyThemeTokenKey = "dyThemeTokenKey"
    private const val dyThemeUUID = "dyThemeUUID"
    private const val dyWallpaperUUID = "dyWallpaperUUID"
    private const val dyThemeTokenExpire = "dyThemeTokenExpire"
    private const val dyLoginCounter = "dyLoginCounter"

    private const val FETCH_VERSION = "FETCH_VERSION"
    private const val FETCH_LOCK = "FETCH_LOCK"
    private const val UPDATE_AVAILABLE = "UPDATE_AVAILABLE"

    private const val dyIconRequestEnabled = "dyIconRequestEnabled"

    internal var tokenRequest = false

    private fun updateEmptyIconPack(ids: List<Int?>) {
    }

    /**
     * Calls updateDisable(id) once per id. An empty list returns before the DAO is fetched.
     */
    private suspend fun updateEmptyThemes(database: DyThemesDatabase, ids: List<Int>) {
        if (ids.isEmpty()) {
            return
        }
        val dao = database.dyThemesDao()
        for (id in ids) {
            dao.updateDisable(id)
        }
    }

    /**
     * Same per-id updateDisable(id) as for themes, on the wallpapers DAO.
     */
    private suspend fun updateEmptyWallpaper(database: DyThemesDatabase, ids: List<Int>) {
        if (ids.isEmpty()) {
            return
        }
        val dao = database.dyWallpapersDao()
        for (id in ids) {
            dao.updateDisable(id)
        }
    }

    /**
     * Stores category, tag and color arrays for tagType with the same field mapping as the master
     * loaders. It uses positional constructor arguments that start with 0, so their order must
     * match each entity's constructor. Entries whose status is false get count -1. An empty array
     * skips its table without fetching the DAO.
     */
    suspend fun insertMaster(
        database: DyThemesDatabase,
        categoriesArr: JSONArray,
        tagsArr: JSONArray,
        colorsArr: JSONArray,
        tagType: TagType
    ) {

        if (categoriesArr.length() > 0) {
            val dao = database.dyCategoriesDao()
            for (i in 0 until categoriesArr.length()) {

                // An entry that is not an object gives null, and the calls on it throw out of this
                // method.
                val categoryObj = (categoriesArr.optJSONObject(i))
                val item = DyCategoryEntity(
                    0,
                    categoryObj.optInt("id"),
                    categoryObj.optString("name"),
                    categoryObj.optString("imagePath"),
                    categoryObj.toTime(),
                    categoryObj.toCreatedTime(),
                    tagType,
                    if (categoryObj.optBoolean("status", true))
                        categoryObj.optInt("count") else -1
                )
                dao.upsert(item)
            }
        }

        if (tagsArr.length() > 0) {
            val dao = database.dyTagsDao()
            for (i in 0 until tagsArr.length()) {
                val tagObj = (tagsArr.optJSONObject(i))

                val item = DyTagsEntity(
                    0,
                    tagObj.optInt("id"),
                    tagObj.optString("name"),
                    tagObj.toTime(),
                    tagObj.toCreatedTime(),
                    tagType,
                    if (tagObj.optBoolean("status", true))
                        tagObj.optInt("count") else -1
                )
                dao.upsert(item)
            }
        }

        if (colorsArr.length() > 0) {
            val dao = database.dyColorsDao()
            for (i in 0 until colorsArr.length()) {
                val colorObj = (colorsArr.optJSONObject(i))
                val item = DyColorsEntity(
                    0,
                    colorObj.optInt("id"),
                    colorObj.optString("name"),
                    colorObj.optString("hexCode"),
                    colorObj.toTime(),
                    tagType,
                    if (colorObj.optBoolean("status", true))
                        colorObj.optInt("count") else -1
                )
                dao.upsert(item)
            }
        }

    }

    /**
     * Stores each theme, sets its downloaded and liked state, and returns the same list without a
     * status filter.
     */
    private suspend fun insertThemes(
        context: Context,
        database: DyThemesDatabase,
        themes: List<DyThemeEntity>
    ): List<DyThemeEntity> {
        val dao = database.dyThemesDao()
        themes.forEach { t ->
            dao.upsert(t)

            t.downloaded =
                DyLocalPrefRepository.isDownloadedTheme(context, t.packageName)
            t.liked =
                DyLocalPrefRepository.isLiked(context, type = TagType.Theme, t.id)
        }
        return themes
    }

    /**
     * Works like insertThemes for wallpapers: every item is stored, but only those with status 1
     * are returned.
     */
    private suspend fun insertWallpapers(
        context: Context,
        database: DyThemesDatabase,
        wallpapers: List<DyWallpaperEntity>
    ): List<DyWallpaperEntity> {
        val dao = database.dyWallpapersDao()
        wallpapers.forEach { t ->
            dao.upsert(t)
            t.downloaded =
                DyLocalPrefRepository.isDownloadedWallpaper(context, t.uuid)
            t.liked =
                DyLocalPrefRepository.isLiked(context, type = TagType.Wallpaper, t.id)
        }
        return wallpapers.filter { it.status == 1 }
    }

    /**
     * Only clears the initializing flag, so a later initDy or init is not turned away or made to
     * wait by a setup that will not finish. The client itself is kept.
     */
    fun dispose() {
        initializing = false
    }

    /**
     * Runs getUserLocalInfoBlock on the IO dispatcher. null means no location is known: createUser
     * then goes on with empty fields, while updateUserInfo stops.
     */
    private suspend fun getUserLocalInfo(context: Context, pref: SharedPreferences): UserLocInfo? =
        withContext(Dispatchers.IO) {

            pref.getUserLocalInfoBlock(context)
        }

    /**
     * Writes at debug level under TAG, whatever the value of print.
     */
    internal fun logMessage(message: String, print: Boolean = false) {
        Log.d(TAG, message)
    }

    private const val TAG = "DyThemeApiService"
}
