package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.parseTimeToMs
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import com.welrovan.smart.android.news.trends.getCountryCode
import org.json.JSONObject

/**
 * Fetches the top themes and wallpapers, caches them in the database and returns them with a flag
 * that is true only when a response was parsed.
 */
object ApiService {

    private var apiService: IApiService? = null

    suspend fun getTopAll(
        context: Context,
        retryCount: Int
    ): Triple<List<DyThemeEntity>, List<DyWallpaperEntity>, Boolean> {
        if (!context.isNetworkAvailable())
            return Triple(emptyList(), emptyList(), false)
        logMessage("getTopAll => $retryCount   ")
        // Every recursive call adds to retryCount, so a call chain makes at most two attempts
        // before giving up.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            return Triple(emptyList(), emptyList(), false)
        }

        // Creating the client uses up one attempt; the recursive call then repeats the network and
        // retry checks.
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

            // Only a null country triggers another attempt; a non-null result from loadCountry is
            // sent as it is.
            if (country == null) {
                return getTopAll(context, retryCount + 1)
            }

            val userLocal = getUserLocalInfo(context, dyPref)
            // A missing city is sent as an empty string, encoded the same way as a real one.
            val city = userLocal?.city ?: ""

            val apiCall = apiService!!.getTopItems(city.toBase64(), country.toBase64())
            val response = apiCall

            // Adding 2 reaches the retry cap, so a 403 ends the chain on the next call without
            // another request.
            if (response.code() == 403) {
                return getTopAll(context, retryCount + 2)
            }

            if (!response.isSuccessful) {
                logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")

                // After a 401 the client is rebuilt once and the request repeated; any other error
                // code returns at once.
                if (response.code() == 401) {
                    if (resetClient(context)) {
                        return getTopAll(context, retryCount + 1)
                    } else {
                        return Triple(emptyList(), emptyList(), false)
                    }
                }

                return Triple(emptyList(), emptyList(), false)
            }

            // A missing body parses as an empty object, giving empty lists with a true flag.
            val jsonData = response.body()?.string() ?: "{}"
            val jObject = JSONObject(jsonData)

            val themes = mutableListOf<DyThemeEntity>()
            val wallpapers = mutableListOf<DyWallpaperEntity>()

            if (jObject.has("themes")) {
                val jj = jObject.getJSONObject("themes")
                val tArray = jj.optJSONArray(
                    "theme"
                )
                tArray?.let { array ->
                    for (i in 0 until array.length()) {
                        // Array entries that are not objects are skipped.
                        array.optJSONObject(i)?.let {
                            themes.add(it.toDyTheme(0))

                        }

                    }
                }

                // The update times are stored under keys ending in _Theme so they stay apart from
                // the wallpaper ones.
                val update = jj.optJSONObject("lastUpdateData")
                update?.let {
                    val itag = it.optString("lastTagUpdate")
                    val lastTagUpdate = itag.parseTimeToMs()

                    val iupdate = it.optString("lastUpdate")
                    val lastUpdate = iupdate.parseTimeToMs()


                    val icolor = it.optString("lastColorUpdate")
                    val lastColorUpdate = icolor.parseTimeToMs()


                    val icategory = it.optString("lastCategoryUpdate")
                    val lastCategoryUpdate = icategory.parseTimeToMs()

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
                val jj = jObject.getJSONObject("wallpapers")
                val wArray = jj.optJSONArray(
                    "wallpaper"
                )
                wArray?.let { array ->
                    for (i in 0 until array.length()) {
                        array.optJSONObject(i)?.let {
                            wallpapers.add(it.toDyWallpaper(0))
                        }
                    }
                }

                // Same fields as the theme block, stored under keys ending in _Wallpaper.
                val update = jj.optJSONObject("lastUpdateData")
                update?.let {
                    val itag = it.optString("lastTagUpdate")
                    val lastTagUpdate = itag.parseTimeToMs()

                    val iupdate = it.optString("lastUpdate")
                    val lastUpdate = iupdate.parseTimeToMs()


                    val icolor = it.optString("lastColorUpdate")
                    val lastColorUpdate = icolor.parseTimeToMs()


                    val icategory = it.optString("lastCategoryUpdate")
                    val lastCategoryUpdate = icategory.parseTimeToMs()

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
                    themes
                } else {
                    emptyList()
                }

                // Every parsed wallpaper is upserted, including those the status filter drops from
                // the result.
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

                return Triple(
                    topThemes,
                    topWallpapers,
                    true
                )
            }


        } catch (ex: Exception) {
            // Any failure while parsing or storing falls through to the empty result below.
            logMessage("Error while top items: ${ex.message}")
        }



        // Reached only after an exception was caught, because every path inside the try block
        // returns.
        return Triple(emptyList(), emptyList(), false)
    }


}
