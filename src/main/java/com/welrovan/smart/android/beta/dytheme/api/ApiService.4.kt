package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.news.trends.getCountryCode
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object ApiService {
    private var apiService: IApiService? = null
    private var clientIntTime = 0L
    private var errorOnIntercept = false
    private var initializing = false
    private var isReinititalizing = false
    private var errorCount = 0

    private fun isGooglePlayServicesAvailable(context: Context): Boolean {
        return try {
            GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            false
        }
    }

    private suspend fun resetClient(context: Context): Boolean {
        // a reset is already running; wait for it instead of starting another
        if (isReinititalizing) {
            delay(4000L)
            return apiService != null
        }
        apiService = null
        // Clearing the stored UUID sends init down the createUser path, so a new user is
        // registered.
        saveUUID(context, "")
        isReinititalizing = true
        val init = init(context)
        logMessage("Re-Initializing result:=> $init")
        isReinititalizing = false
        return init == InitResult.SUCCESS
    }

    /**
     * Returns SUCCESS at once while a client exists; resetClient nulls it first so a rebuild can
     * happen.
     */
    private suspend fun init(context: Context, retryCount: Int = 0): InitResult {
        if (apiService != null) return InitResult.SUCCESS

        // Caps the country-lookup retries: attempts 0 and 1 run, and the third call returns
        // ATTEMPT_FAILED after about 4 s of total delay.
        if (retryCount >= 2) return InitResult.ATTEMPT_FAILED

        // another initialization is running; wait for it instead of starting another
        if (initializing) {
            delay(4000)
            return if (apiService != null) InitResult.SUCCESS else InitResult.ATTEMPT_FAILED
        }

        logMessage("Initializing attempt $retryCount")
        initializing = true

        val prefs = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)

        // Every return below clears initializing first, so a later call is not left waiting on a
        // finished run.
        val uuid = getUUID(context)
        if (!uuid.isNullOrEmpty()) {
            initClient(uuid, context)
            // pending_l_data wins over pending_firebase. Either update's outcome is only logged,
            // and init still reports SUCCESS once the client is built.
            when {
                prefs.getBoolean("pending_l_data", false) -> {
                    val status = updateUserInfo(context)
                    (status ?: "success").also { logMessage("firebase_status: $it ") }
                    initializing = false
                    return InitResult.SUCCESS
                }

                prefs.getBoolean("pending_firebase", false) -> {
                    val token = getToken()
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

        // Only the new-user path needs the network; with a stored UUID the client is built
        // offline.
        if (!context.isNetworkAvailable()) {
            initializing = false
            return InitResult.FAILED_NO_NETWORK
        }

        val country =
            context.getCountryCode().takeUnless { it.isNullOrEmpty() } ?: loadCountry(context)
        return if (!country.isNullOrEmpty()) {
            val result = createUser(context, country)
            if (result == InitResult.SUCCESS) {
                val newUuid = getUUID(context)
                // createUser reported success but no UUID was saved, so no client can be built.
                if (newUuid != null) {
                    initClient(newUuid, context)
                    initializing = false
                    InitResult.SUCCESS
                } else {
                    initializing = false
                    InitResult.FAILED
                }
            } else {
                initializing = false
                InitResult.ATTEMPT_FAILED
            }
        } else {
            // No country from the device or storage; wait 2 s and try again with a higher retry
            // count.
            delay(2000)
            initializing = false
            init(context, retryCount + 1)
        }
    }

    private fun initClient(uuid: String, context: Context?) {
        // A new client starts with a zero error count and a fresh build time.
        errorCount = 0
        val builder = Retrofit.Builder().baseUrl("https://launcher-backend.example/javaapi/v1/")
        val clientBuilder = OkHttpClient.Builder().addInterceptor(
            ApiService1(
                uuid, context
            )
        )

        clientBuilder.connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .writeTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
            .readTimeout(40, java.util.concurrent.TimeUnit.SECONDS)

        builder.client(clientBuilder.build())

        apiService = builder.build().create(IApiService::class.java)
        clientIntTime = System.currentTimeMillis()
        errorOnIntercept = false
    }
}
