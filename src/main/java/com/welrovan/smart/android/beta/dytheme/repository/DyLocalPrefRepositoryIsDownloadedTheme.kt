package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import java.io.File

internal fun isDownloadedTheme(context: Context, iconPack: String): Boolean {
    val dir = getAppDir(context, "theme")
    val downloaded = File(dir, iconPack)
    // True for any existing entry with that name, file or directory.
    return downloaded.exists()
}
