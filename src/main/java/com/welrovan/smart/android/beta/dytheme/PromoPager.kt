/*
 * Feeds a ViewPager one ImageView per screen string. Glide loads it from a file path when local is
 * set, and otherwise from the string turned into a server URL. update swaps the list and the flag
 * together, and because every page reports POSITION_NONE the pager rebuilds all pages, so images
 * already shown reload from the new source.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import java.io.File

/** Pages of a theme's preview screens: files on this device when [local], else the server's; a tap gives its page. */
class PromoPager(
    private val activity: Activity,
    private val screens: MutableList<String>,
    private var local: Boolean,
    private val onTap: (Int) -> Unit
) : PagerAdapter() {

    fun update(local: Boolean, list: List<String>) {
        // The list passed to the constructor is refilled in place, so the caller's list changes
        // too.
        this.local = local
        screens.clear()
        screens.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount() = screens.size

    /**
     * The key object that instantiateItem returns is the ImageView itself.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun getItemPosition(item: Any) = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(activity)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        Glide.with(activity).load(if (local) File(screens[position]) else screens[position].toThemeUrl()).into(image)
        image.setOnClickListener { onTap(position) }
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
