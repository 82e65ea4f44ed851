package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.utils.getAppDir
import java.io.File

/**
 * Collects fonts only from immediate subfolders of the theme dir; loose files and deeper levels
 * are skipped.
 */
internal fun getAllDownloadedFontFiles(context: Context): List<File> {
    val dir = getAppDir(context, "theme")
    val allFonts = mutableListOf<File>()
    if (dir != null) {
        if (dir.isDirectory && dir.listFiles() != null) {
            dir.listFiles()!!.forEach {
                if (it.exists() && it.isDirectory && it.listFiles() != null) {
                    it.listFiles()!!.forEach {
                        // Case-sensitive suffix check, so .TTF or .OTF names are skipped.
                        if (it.isFile && (it.name.endsWith(".ttf") || it.name.endsWith(".otf"))) {
                            allFonts.add(it)
                        }
                    }
                }
            }
        }
    }
    return allFonts
}
