/*
 * Wraps a header and its wallpaper entities as a section, which is visible only when it holds
 * items.
 */
package com.welrovan.smart.android.beta.dytheme.model

import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

data class WallpaperSectionItem(
    override val header: String,
    override val items: List<DyWallpaperEntity>
) : SectionItem<DyWallpaperEntity> {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy starts
     * with false.
     */
    private var isAll = false


    override fun isVisible(): Boolean {
        return items.isNotEmpty()
    }

    override fun showAll(all: Boolean) {
        isAll = all
    }

    override fun isAllVisible(): Boolean {
        return isAll
    }


}
