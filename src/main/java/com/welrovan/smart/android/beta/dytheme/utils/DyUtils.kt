package com.welrovan.smart.android.beta.dytheme.utils

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app keeps its hidden constants encoded (project rule): no shift is applied, the text is
 * passed on as it is.
 */
fun String.byShift(shift: Int): String = this

private fun isoFormat(pattern: String) =
    SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/** An ISO-8601 UTC time ("2024-05-01T10:00:00.000Z", with or without millis) in ms; 0 when unreadable. */
fun String.parseTimeToMs(): Long {
    for (pattern in listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'")) {
        try {
            return isoFormat(pattern).parse(this)?.time ?: continue
        } catch (_: Exception) {
        }
    }
    return 0L
}

fun Long.convertMillisToISO8601(): String = isoFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(this)

@JvmName("millisToISO8601")
fun convertMillisToISO8601(millis: Long): String = millis.convertMillisToISO8601()

/** The server's update time of an item. */
fun JSONObject.toTime(): Long = optString("updatedAt").parseTimeToMs()

fun JSONObject.toCreatedTime(): Long = optString("createdAt").parseTimeToMs()

fun JSONArray.toIntList(): List<Int> = List(length()) { optInt(it) }

private fun JSONArray?.toStringList(): List<String> = if (this == null) listOf() else List(length()) { optString(it) }

/**
 * An address on the file server: an absolute URL stays as it is, a path is joined to
 * [ApiService.BASE_FILE_URL]; trimmed, and empty stays empty.
 */
fun String.toValidBaseFileUrl(): String = trim().let {
    if (it.isEmpty() || it.startsWith("http://") || it.startsWith("https://")) it
    else ApiService.BASE_FILE_URL.trimEnd('/') + "/" + it.trimStart('/')
}

@JvmName("validBaseFileUrl")
fun toValidBaseFileUrl(url: String): String = url.toValidBaseFileUrl()

fun JSONObject.toRequestBody(): RequestBody = toString().toRequestBody("application/json; charset=utf-8".toMediaType())

/** The app's folder for downloaded "theme" or "wallpaper" files; null while storage is unavailable. */
fun getAppDir(context: Context, type: String): File? = context.getExternalFilesDir(type)

private fun String.toFileUrl(folder: String): String =
    if (startsWith("http://") || startsWith("https://")) this else "$folder/${trimStart('/')}".toValidBaseFileUrl()

/** The address of a theme image (thumb, screen, icon, promo) on the file server. */
fun String.toThemeUrl(): String = toFileUrl("themes")

fun String.toWallpaperUrl(): String = toFileUrl("wallpapers")

/** A count as shown on the detail screens: 950 -> "950", 1234 -> "1K+", 2500000 -> "2M+". */
fun Int.toFormatPlus(): String = when {
    this >= 1_000_000 -> "${this / 1_000_000}M+"
    this >= 1_000 -> "${this / 1_000}K+"
    else -> toString()
}

/** Removes the downloaded files of this theme. */
fun DyThemeEntity.deleteDownload(context: Context) {
    File(getAppDir(context, "theme"), packageName).deleteRecursively()
}

fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

fun JSONObject.toDyTheme(synced: Int): DyThemeEntity = DyThemeEntity(
    id = optInt("id"),
    uuid = optString("uuid"),
    version = optInt("version", 1),
    name = optString("name"),
    packageName = optString("packageName"),
    creator = optString("creator"),
    thumb = optString("thumb"),
    downloads = optInt("downloads"),
    views = optInt("views"),
    likes = optInt("likes"),
    status = optInt("status", 1),
    screens = optJSONArray("screens").toStringList(),
    tags = optJSONArray("tags")?.toIntList() ?: listOf(),
    categories = optJSONArray("categories")?.toIntList() ?: listOf(),
    colors = optJSONArray("colors")?.toIntList() ?: listOf(),
    locality = optJSONArray("locality").toStringList(),
    synced = synced,
    isPro = optInt("isPro"),
    icon = optString("icon"),
    promo = optString("promo"),
    filePath = optString("filePath"),
    rating = optDouble("rating", 0.0).toFloat(),
    time = toTime(),
    createdMs = toCreatedTime()
)

fun JSONObject.toDyWallpaper(synced: Int): DyWallpaperEntity = DyWallpaperEntity(
    id = optInt("id"),
    uuid = optString("uuid"),
    version = optInt("version", 1),
    name = optString("name"),
    creator = optString("creator"),
    thumb = optString("thumb"),
    downloads = optInt("downloads"),
    views = optInt("views"),
    likes = optInt("likes"),
    status = optInt("status", 1),
    tags = optJSONArray("tags")?.toIntList() ?: listOf(),
    categories = optJSONArray("categories")?.toIntList() ?: listOf(),
    colors = optJSONArray("colors")?.toIntList() ?: listOf(),
    locality = optJSONArray("locality").toStringList(),
    isPro = optInt("isPro"),
    filePath = optString("filePath"),
    synced = synced,
    time = toTime(),
    createdMs = toCreatedTime()
)
