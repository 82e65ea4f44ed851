/*
 * Loads themes from the theme store's database off the main thread and shows up to ten as tappable
 * cards in a horizontal strip. create must run first: it keeps the activity and adds the scroll
 * view holding the strip, and reload does nothing without it.
 */
package com.welrovan.smart.android.beta.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import kotlinx.coroutines.runBlocking

/**
 * The left page's strip of store themes: the newest themes in the theme store's database, each
 * opening its detail screen. The layout gives the "more" button (btn_side_more).
 */
class ThemesLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val strip = LinearLayout(context)
    private var activity: Activity? = null

    init {
        orientation = VERTICAL
    }

    fun create(activity: Activity) {
        this.activity = activity
        addView(HorizontalScrollView(context).apply { addView(strip) })
    }

    fun reload() {
        val activity = activity ?: return
        AppExecutors.executeOnIoThread {
            // runBlocking waits on the DAO's call here on the IO thread, and the views are then
            // built back on the main thread.
            val themes = runBlocking { DyThemesDatabase.getDatabase(activity).dyThemesDao().getAllThemes() }
            AppExecutors.executeOnMainThread { show(activity, themes.take(MAX_THEMES)) }
        }
    }

    private fun show(activity: Activity, themes: List<DyThemeEntity>) {
        // Clearing first lets each reload replace the cards rather than add to them.
        strip.removeAllViews()
        // Cards are 96 dp wide and 16:9 tall: at density 2, 192 by 341 pixels.
        val size = (96 * resources.displayMetrics.density).toInt()
        themes.forEach { theme ->
            val item = LinearLayout(context).apply {
                orientation = VERTICAL
                // Each card opens its theme's detail screen, naming LeftPage as the source.
                setOnClickListener { DyThemeDetailActivity.start(activity, theme.packageName, "LeftPage") }
            }
            val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            item.addView(image, LayoutParams(size, size * 16 / 9))
            item.addView(TextView(context).apply { text = theme.name; setTextColor(Color.WHITE) })
            // Glide ties the image load to the activity's lifecycle.
            Glide.with(activity).load(theme.thumb.toThemeUrl()).into(image)
            strip.addView(item)
        }
    }

    private companion object {
        const val MAX_THEMES = 10
    }
}
