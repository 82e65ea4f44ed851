package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.os.Build
import android.os.SystemClock
import androidx.core.content.edit
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.utils.byShift
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import java.io.File
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import retrofit2.Retrofit

object ApiService {
    private const val MAX_RETRY = 2
    internal var apiService: IApiService? = null
    private var clientIntTime = 0L
    internal var errorCount = 0

    internal var errorOnIntercept = false
    internal var initializing = false

    private var isReinititalizing = false
    private val LOG_TAG = "ApiService"

    fun getDatabase(context: Context): DyThemesDatabase {
        return DyThemesDatabase.getDatabase(context)
    }

    private var isAppUpdateInProgress = false

    fun isInitialized(): Boolean {
        return apiService != null
    }

    // The client is rebuilt after 30 minutes or after an interceptor error
    private fun shouldRecreateClient(): Boolean {
        return if (System.currentTimeMillis() - clientIntTime > 30 * 60 * 1000 || errorOnIntercept) {
            true
        } else false

    }

    fun initDy(context: Context) {
        if (initializing) return
        if (apiService != null) {
            if (shouldRecreateClient().not()) return
        }
        GlobalScope.launch(Dispatchers.IO) {
            initDyTask(context)
        }
    }

    suspend fun initAct(context: Context): Boolean {
        if (initializing) {
            logMessage("Already Initializing wait")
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


    suspend fun findFileSize(urlString: String) = withContext(Dispatchers.IO) {
        findFileSizeTask(urlString)
    }

    suspend fun downloadFile(
        url: String,
        file: File,
        downloadProgressFun: (Long, Long) -> Unit,
        onDone: (Boolean) -> Unit
    ) = withContext(Dispatchers.IO) {
        downloadFileTask(url, onDone, file, downloadProgressFun)
    }


    private fun Context.getUUID(): String? = getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
        .getString("uuid", "")

    private fun Context.saveUUID(uuid: String) {
        val pref = getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE)
        pref.edit(commit = true) {
            putString("uuid", uuid)
        }
    }

    private suspend fun createUser(context: Context, country: String): InitResult {
        if (context.getUUID()?.isNotEmpty() == true) return InitResult.SUCCESS
        //Continue even if type location info or not
        val pref =
            context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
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
            pref.edit {
                putBoolean("pending_l_data", true)
            }
        }
        try {
            val userId = Crash.getUserid(context) ?: return InitResult.FAILED_NO_TOKEN
            if (userId.isEmpty()) {
                return InitResult.FAILED_NO_TOKEN
            }
            if (userId.isEmpty()) return InitResult.FAILED_NO_TOKEN

            val start = SystemClock.elapsedRealtime()
            var token: String? = getToken()
            if (token == null) {
                if (isGooglePlayServicesAvailable(context) && !pref.getBoolean(
                        "pending_firebase",
                        false
                    )
                ) {
                    return InitResult.FAILED_NO_TOKEN
                }
                pref.edit {
                    putBoolean("pending_token_update", true)
                }
                // Without a push token the user id is sent in its place
                token = userId
            }
            logMessage("Loading firebase time:=> ${SystemClock.elapsedRealtime() - start}ms")
            val appVer = ThemeUtils.get().getVersionCode(context, context.packageName)
            logMessage("token: ${token}")
            logMessage("country: ${country}")
            logMessage("lat,lon: ${lat},${lon}")
            logMessage("city: ${city}")
            logMessage("state: ${state}")
            val retorfitClient =
                Retrofit.Builder().baseUrl(BASE_ENDPOINT).build()
            val apiService = retorfitClient.create(IApiService::class.java)
            val resUserString = apiService.createUser(
                "mdlekrohnl".byShift(-3).toBase64(), token.toBase64(), userId.toBase64(), country.toBase64(),
                "beta".toBase64(), appVer,
                lat.toBase64(), lon.toBase64(), city.toBase64(), state.toBase64()
            )
            if (resUserString.isSuccessful) {
                val res = resUserString.body()?.string() ?: "{}"
                logMessage("code:${resUserString.code()}=> Response: $res")

                val jRes = JSONObject(res)
                val uuid = jRes.optString("uuid")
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
            return InitResult.FAILED
        } catch (e: CertPathValidatorException) {
            logMessage("Error CertPathValidatorException creating user: ${e.message}")
            return InitResult.FAILED
        } catch (e: Exception) {
            logMessage("Error while creating user: ${e.message}")
            return InitResult.FAILED
        }
    }

    private const val BASE_ENDPOINT = "https://api.example/javaapi/v1/"
    private const val BASE_URL = "https://api.example"
    val BASE_FILE_URL =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) "http://files.example" else "https://files.example:8443"

}
