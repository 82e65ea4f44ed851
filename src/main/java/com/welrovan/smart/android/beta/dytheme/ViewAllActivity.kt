/*
 * Lists every downloaded, wishlisted or liked theme or wallpaper, chosen by the filter and type
 * extras that openViewAll sets. It reuses the search screen with the search box hidden and a title
 * that matches the filter. restart starts loading through fetch, which fills the whole list from
 * one repository call.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository

/** All of the user's downloaded (filter 0), wishlisted (1) or liked (2) themes or wallpapers. */
class ViewAllActivity : DySearchThemeActivity() {
    /**
     * Read once, on first use; a missing extra means 0, which is downloads.
     */
    private val filter by lazy { intent.getIntExtra("filter", 0) }

    override fun setUpQuery() {
        findViewById<View>(R.id.et_search).visibility = View.GONE
        findViewById<TextView>(R.id.tv_name).setText(
            when (filter) {
                1 -> R.string.dy_wishlist
                2 -> R.string.dy_liked
                else -> R.string.dy_downloads
            }
        )
        restart()
    }

    override suspend fun fetch(page: Int): Pair<List<Any>, Int> {
        val themes = DyThemeRepository.getInstance()
        val wallpapers = DyWallpaperRepository.getInstance()
        val theme = type == TagType.Theme
        // Any filter other than 1 or 2 loads downloads. For example, filter 2 with type Wallpaper
        // calls wallpapers.loadLikedItems, and any type other than Theme uses the wallpaper
        // repository.
        val items: List<Any> = when (filter) {
            1 -> if (theme) themes.loadWishlistItems(this) else wallpapers.loadWishlistItems(this)
            2 -> if (theme) themes.loadLikedItems(this) else wallpapers.loadLikedItems(this)
            else -> if (theme) themes.loadDownloads(this) else wallpapers.loadDownloads(this)
        }
        return items to 1
    }

    companion object {
        fun openViewAll(activity: Activity, type: TagType, filter: Int = 0) {
            // The type travels as its enum name.
            activity.startActivity(Intent(activity, ViewAllActivity::class.java).putExtra("type", type.name).putExtra("filter", filter))
        }
    }
}
