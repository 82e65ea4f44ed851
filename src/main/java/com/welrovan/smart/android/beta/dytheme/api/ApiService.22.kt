package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.content.SharedPreferences
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toCreatedTime
import com.welrovan.smart.android.beta.dytheme.utils.toTime
import com.welrovan.smart.android.news.trends.UserLocInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

object ApiService {

    private const val loginApiHeaderKey = "adeep-auth-key"
    private const val loginApiHeaderValue = "YOUR_API_AUTH_KEY"

    private const val DY_THEME_SHARED_PREF = "DyThemeSharedPref"
    /**
     * 15 hours in milliseconds: 15 * 3600 * 1000 = 54,000,000.
     */
    private const val refreshTokenInterval: Long = 15 * (3600) * 1000
    /**
     * 23 hours in milliseconds: 23 * 3600 * 1000 = 82,800,000.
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

    internal var initializing = false
    internal var tokenRequest = false

    private fun updateEmptyIconPack(ids: List<Int?>) {
    }

    /**
     * Calls updateDisable(id, null) once per id. An empty list returns before the DAO is fetched.
     */
    private suspend fun updateEmptyThemes(database: DyThemesDatabase, ids: List<Int>) {
        if (ids.isEmpty()) {
            return
        }
        val dao = database.dyThemesDao()
        for (id in ids) {
            dao.updateDisable(id, null)
        }
    }

    /**
     * Same per-id updateDisable(id, null) as for themes, on the wallpapers DAO.
     */
    private suspend fun updateEmptyWallpaper(database: DyThemesDatabase, ids: List<Int>) {
        if (ids.isEmpty()) {
            return
        }
        val dao = database.dyWallpapersDao()
        for (id in ids) {
            dao.updateDisable(id, null)
        }
    }


    /**
     * Upserts each category, tag and color row, all stamped with the given tagType. An empty array
     * skips that group without opening its DAO.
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

                val categoryObj = (categoriesArr.optJSONObject(i))
                // A missing "status" counts as true. A false status stores -1 as the count instead
                // of the server's value.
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

                // Same status rule as categories: a false status stores -1 as the count.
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
                // Same status rule as categories: a false status stores -1 as the count.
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

    private suspend fun insertThemes(
        context: Context,
        database: DyThemesDatabase,
        themes: List<DyThemeEntity>
    ): List<DyThemeEntity> {
        val dao = database.dyThemesDao()
        themes.forEach { t ->
            dao.upsert(t)

            // downloaded and liked are assigned only after upsert has been called for this entity,
            // so they are filled in for the returned list.
            t.downloaded =
                DyLocalPrefRepository.isDownloadedTheme(context, t.packageName)
            t.liked =
                DyLocalPrefRepository.isLiked(context, type = TagType.Theme, t.id)
        }
        // Every theme is returned, whatever its status.
        return themes
    }

    private suspend fun insertWallpapers(
        context: Context,
        database: DyThemesDatabase,
        wallpapers: List<DyWallpaperEntity>
    ): List<DyWallpaperEntity> {
        val dao = database.dyWallpapersDao()
        wallpapers.forEach { t ->
            dao.upsert(t)
            // As with themes, these flags are set after the upsert call.
            t.downloaded =
                DyLocalPrefRepository.isDownloadedWallpaper(context, t.uuid)
            t.liked =
                DyLocalPrefRepository.isLiked(context, type = TagType.Wallpaper, t.id)
        }
        // Every wallpaper is upserted, but only those with status == 1 are returned to the caller.
        return wallpapers.filter { it.status == 1 }
    }


    /**
     * Only clears initializing. tokenRequest keeps its current value.
     */
    fun dispose() {
        initializing = false
    }

    /**
     * Runs the blocking lookup on Dispatchers.IO rather than on the caller's dispatcher.
     */
    private suspend fun getUserLocalInfo(context: Context, pref: SharedPreferences): UserLocInfo =
        withContext(Dispatchers.IO) {

            pref.getUserLocalInfoBlock(context)
        }


    internal fun logMessage(message: String, print: Boolean = false) {
    }


    private const val TAG = "DyThemeApiService"


}
