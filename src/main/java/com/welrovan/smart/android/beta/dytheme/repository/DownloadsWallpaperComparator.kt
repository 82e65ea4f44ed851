/*
 * Orders wallpaper entities by whether ApplyWallpaper reports each one as the current wallpaper
 * for the given wallId, so current ones sort first.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import java.util.Comparator
import kotlin.comparisons.compareValues

class DownloadsWallpaperComparator<T>(private val context: Context, private val wallId: Int) :
    Comparator<DyWallpaperEntity> {
    override fun compare(o1: DyWallpaperEntity, o2: DyWallpaperEntity): Int {
        // o2 is passed before o1, which reverses natural order: if only o1 is current,
        // compareValues(false, true) is negative and o1 goes first.
        return compareValues(
            ApplyWallpaper.isCurrentWallpaper(context, o2.uuid, wallId),
            ApplyWallpaper.isCurrentWallpaper(context, o1.uuid, wallId)
        )
    }
}
