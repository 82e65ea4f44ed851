/*
 * Ties DyViewModelX's shared section logic to the single wallpaper repository, keying each
 * wallpaper by its numeric server id.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository

/** The wallpapers tab's sections. */
class DyWallpaperVM : DyViewModelX<DyWallpaperEntity>(DyWallpaperRepository.getInstance()) {
    override fun getId(item: DyWallpaperEntity) = item.id
}
