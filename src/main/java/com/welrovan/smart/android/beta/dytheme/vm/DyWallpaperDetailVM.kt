/*
 * Loads a wallpaper for the detail screen through the wallpaper repository's getItem, then fills
 * its tagsList from the tags table using its tag ids.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository

/** A wallpaper with its tags. */
class DyWallpaperDetailVM : DyDetailVM<DyWallpaperEntity>() {
    override suspend fun load(context: Context, id: String, source: String): DyWallpaperEntity? {
        val repository = DyWallpaperRepository.getInstance()
        // A null result skips the tag lookup, and init then runs onError.
        return repository.getItem(context, id, source)?.apply {
            tagsList = repository.getDatabase().dyTagsDao().getTagsList(tags, TagType.Wallpaper)
        }
    }
}
