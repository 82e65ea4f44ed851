package com.welrovan.smart.android.beta.dytheme.utils

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Sets a downloaded store wallpaper and remembers which one is set. */
object ApplyWallpaper {
    private const val PREFS = "dyThemeApp"

    /** Sets the wallpaper's downloaded file as the home and lock wallpaper, then calls onDone on the main thread. */
    fun setWallpaper(activity: Activity, wallpaper: DyWallpaperEntity, onDone: () -> Unit) {
        val context = activity.applicationContext
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val file = DyLocalPrefRepository.getDownloadedWallpaperFileIO(context, wallpaper.uuid)
                if (file != null) {
                    val manager = WallpaperManager.getInstance(context)
                    file.inputStream().use { manager.setStream(it) }
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
                        putString("applied_wallpaper", wallpaper.uuid)
                        putInt("applied_wallpaper_id", manager.getWallpaperId(WallpaperManager.FLAG_SYSTEM))
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent("com.dy.theme.action.ACTION_WALLPAPER_UPDATE").setPackage(context.packageName)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            withContext(Dispatchers.Main) { onDone() }
        }
    }

    /** True when this store wallpaper was set last and the system wallpaper has not changed since (wallId). */
    fun isCurrentWallpaper(context: Context, uuid: String, wallId: Int): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString("applied_wallpaper", null) == uuid && prefs.getInt("applied_wallpaper_id", -1) == wallId
    }
}
