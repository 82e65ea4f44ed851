package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import java.io.File

internal fun isDownloadedWallpaper(context: Context, wallpaper: String): Boolean {
    val dir = getAppDir(context, "wallpaper")
    val downloadedWall = File(dir, wallpaper)
    // Any existing entry counts, file or directory; its contents are not checked.
    return downloadedWall.exists()
}
