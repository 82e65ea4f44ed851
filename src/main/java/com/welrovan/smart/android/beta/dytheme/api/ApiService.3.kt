package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.model.TrendingItem
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// This file holds part of the ApiService object. It covers the trending and
// report requests, country loading, the Firebase token lookup and topic
// subscription. The members below are declared in other parts and are used here:
//   suspend fun init(context: Context, ...): InitResult
//   fun logMessage(message: String, ...)
object ApiService {
    private var apiService: IApiService? = null

    suspend fun getTrending(context: Context, tagType: TagType, retryCount: Int = 0): List<TrendingItem> {
        if (!isNetworkAvailable(context)) {
            return emptyList()
        }

        // Caps attempts at two: each init retry adds one and a 403 adds two, so recursion always
        // ends within two extra calls.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again getTrending")
            return emptyList()
        }

        // A local copy lets the null check hold for the calls below, since the property is a var.
        val service = apiService
        if (service != null) {
            try {
                // Locale.ROOT keeps the case mapping the same on every device locale.
                val response = service.getTrending(tagType.name.uppercase(Locale.ROOT))
                if (response.code() == 403) {
                    // Jumps by two, so the next call hits the retry limit
                    return getTrending(context, tagType, retryCount + 2)
                }

                if (response.isSuccessful) {
                    // A missing body counts as an empty array, giving an empty list.
                    val rawJson = response.body()?.string() ?: "[]"
                    val array = JSONArray(rawJson)
                    val list = ArrayList<TrendingItem>()
                    for (i in 0 until array.length()) {
                        // Non-object entries are skipped, and items that fail to parse are dropped
                        // without losing the rest of the list.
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
            // With no service yet, init runs and the call repeats; if the service is still null
            // after that, init runs once more before the limit returns an empty list.
            if (init(context) != InitResult.SUCCESS) {
                return emptyList()
            }
            return getTrending(context, tagType, retryCount + 1)
        }
        // Reached on non-403 failure codes and on any exception.
        return emptyList()
    }

    suspend fun reportContent(context: Context, id: Int, type: TagType,reason:String,additionalNotes:String, retryCount: Int = 0): String? {
        val defaultError = "Unknown Error, Please try later"
        if (!isNetworkAvailable(context)) {
            return "No Internet connection"
        }

        if (retryCount >= 2) {
            logMessage("reportContent:Retry attempts exceeded, Please try again")
            return "Retry attempts exceeded, Please try again"
        }

        val service = apiService
        if (service != null) {
            try {
                // Every type other than Theme is reported as "wallpaper".
                val t =
                    when (type) {
                        TagType.Theme -> "theme"
                        else -> "wallpaper"
                    }
                val response =
                    service.report(
                        id.toString().toBase64(),
                        t.toBase64(),
                        reason.toBase64(),
                        additionalNotes.toBase64()
                    )
                if (response.code() == 403) {
                    return "emptyList()"
                }

                if (response.isSuccessful) {
                    val trending: String? = response.body()?.string() ?: "{}"
                    logMessage("code:" + response.code() + "=> Response: $trending")
                    // Null means success; any returned string is the message for the caller.
                    return null
                } else if (response.code() >= 400) {
                    val rawJson = response.errorBody()?.string()
                    if (rawJson != null) {
                        try {
                            val json = JSONObject(rawJson)
                            // getString throws when "message" is absent, which yields
                            // defaultError.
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
        // Reached for unsuccessful codes below 400 or an error response without a body.
        return defaultError
    }

    suspend fun loadCountry(context: Context): String? {
        val ccode= withContext(Dispatchers.IO) { loadCountryCode(context) }
        try{
            // Subscription failures are swallowed so the code is still returned.
            if(ccode!=null && ccode.isNotEmpty()){
                subscribeFirebase(ccode)
            }
        }catch (_: Exception){}
        return ccode
    }

    /**
     * Trims first and uses NO_WRAP so no line breaks are added, e.g. "12" becomes "MTI=".
     */
    private fun String.toBase64(): String {
        val bytes = this.trim().toByteArray(Charsets.UTF_8)
        val en= android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP)
        return en.trim()
    }

    private suspend fun getToken(): String? {
        return try {
            FirebaseMessaging.getInstance().token.await()
        }catch(e:Exception){
            null
        }
    }

    fun subscribeFirebase(code:String){
        try{
            FirebaseMessaging.getInstance().subscribeToTopic(code)
                .addOnCompleteListener { task ->
                    Log.d("TAG", "Subscribed for topic "+code)
                }
        }catch (_: Exception){}
    }

    fun unsubscribe(code: String){
        try{
            // The log runs once the request is issued, without waiting for it to finish.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(code)
            Log.d("TAG", "Unsubscribed for topic "+code)
        }catch (_: Exception){}
    }
}
