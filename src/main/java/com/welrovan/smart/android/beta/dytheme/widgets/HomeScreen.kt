/*
 * Previews a themed home screen by pushing colors and bitmaps from the shared UIHelper object onto
 * its child views. setTheme applies every color, the current date and each non-null image, so
 * UIHelper must be filled before it is called. updateWallpaper repeats only the wallpaper step.
 * getViewScreenshot draws the whole view, in whatever state it is in, into a new bitmap.
 */
package com.welrovan.smart.android.beta.dytheme.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.utils.UIHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Only the two-argument constructor exists, matching the one used when inflating from XML.
 */
class HomeScreen(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    // Time, date and temperature views
    private val tvTime: TextView by lazy { findViewById(R.id.time) }
    /**
     * Each view is looked up by id on first access and then cached, so these ids must exist among
     * this view's children by that time.
     */
    private val tvTimeAm: TextView by lazy { findViewById(R.id.timeam) }
    private val tvDate: TextView by lazy { findViewById(R.id.date) }
    private val tvTemp: TextView by lazy { findViewById(R.id.temp) }
    private val iconTemp: ImageView by lazy { findViewById(R.id.image_temp) }


    // Wallpaper and search bar views
    private val wallpaper: ImageView by lazy { findViewById(R.id.wallpaper) }
    private val searchBg: ImageView by lazy { findViewById(R.id.search_bg) }
    private val icon: ImageView by lazy { findViewById(R.id.search_icon) }
    private val arrow: ImageView by lazy { findViewById(R.id.search_arrow) }
    private val tvSearch: TextView by lazy { findViewById(R.id.tv_search) }
    private val dvSearch: View by lazy { findViewById(R.id.dv_search) }

    // Layer images
    private val back: ImageView by lazy { findViewById(R.id.layer_back) }
    private val middle: ImageView by lazy { findViewById(R.id.layer_mid) }
    private val front: ImageView by lazy { findViewById(R.id.layer_top) }

    // Indicator dots
    private val indi1: ImageView by lazy { findViewById(R.id.indicator_1) }
    private val indi2: ImageView by lazy { findViewById(R.id.indicator_2) }
    private val indi3: ImageView by lazy { findViewById(R.id.indicator_3) }

    private val appPhone: BubbleTextView by lazy { findViewById(R.id.app_phone) }
    private val appBrowser: BubbleTextView by lazy { findViewById(R.id.app_browse) }
    private val appAll: BubbleTextView by lazy { findViewById(R.id.app_all) }
    private val appCamera: BubbleTextView by lazy { findViewById(R.id.app_camera) }
    private val appChrome: BubbleTextView by lazy { findViewById(R.id.app_chrome) }
    private val appContact: BubbleTextView by lazy { findViewById(R.id.app_contact) }
    private val appGallery: BubbleTextView by lazy { findViewById(R.id.app_gallery) }
    private val appMessage: BubbleTextView by lazy { findViewById(R.id.app_message) }
    private val appSettings: BubbleTextView by lazy { findViewById(R.id.app_settings) }
    private val appThemes: BubbleTextView by lazy { findViewById(R.id.app_themes) }
    private val appPlayStore: BubbleTextView by lazy { findViewById(R.id.app_playstore) }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun setTheme() {
        // The first dot gets the selected tint and the other two get the normal tint. SRC_ATOP
        // colors only the dot image's opaque pixels.
        indi1.setColorFilter(UIHelper.indicatorSelected, PorterDuff.Mode.SRC_ATOP)
        indi2.setColorFilter(UIHelper.indicatorNormal, PorterDuff.Mode.SRC_ATOP)
        indi3.setColorFilter(UIHelper.indicatorNormal, PorterDuff.Mode.SRC_ATOP)

        tvTime.setTextColor(UIHelper.timeColor)
        // Clearing first stops a previous theme's shadow from lingering when the new timeShadow is
        // 0, which skips the shadow. Otherwise the shadow has radius 4 and is offset 2 px down.
        tvTime.paint.clearShadowLayer()
        if(UIHelper.timeShadow != 0) tvTime.setShadowLayer(4f, 0f, 2f, UIHelper.timeShadow)

        tvTimeAm.setTextColor(UIHelper.timeColor)

        tvDate.setTextColor(UIHelper.dateColor)
        tvTemp.setTextColor(UIHelper.dateColor)

        tvSearch.setTextColor(UIHelper.searchColor)
        dvSearch.setBackgroundColor(UIHelper.searchColor)

        // Formats the date as a two-digit day, the abbreviated month name in the default locale,
        // and a four-digit year. It is taken once here and does not change until setTheme runs
        // again.
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        tvDate.text = sdf.format(Date())
        Log.e("Tag", "date "+ sdf.format(Date()))

        // A null bitmap in UIHelper leaves the view showing whatever it had before, so a theme
        // missing an image keeps the previous theme's image.
        UIHelper.wallpaper?.let { wallpaper.setImageBitmap(it) }
        UIHelper.arrow?.let { arrow.setImageBitmap(it) }
        UIHelper.searchBg?.let { searchBg.setImageBitmap(it) }
        UIHelper.icon?.let { icon.setImageBitmap(it) }
        // The widget bitmap is shown as the temperature icon.
        UIHelper.widget?.let { iconTemp.setImageBitmap(it) }

        UIHelper.layerBack?.let { back.setImageBitmap(it) }
        UIHelper.layerMid?.let { middle.setImageBitmap(it) }
        UIHelper.layerTop?.let { front.setImageBitmap(it) }

        UIHelper.appAll?.let { appAll.setIcon(it) }
        UIHelper.appPhone?.let { appPhone.setIcon(it) }
        UIHelper.appBrowser?.let { appBrowser.setIcon(it) }
        UIHelper.appCamera?.let { appCamera.setIcon(it) }
        UIHelper.appChrome?.let { appChrome.setIcon(it) }
        UIHelper.appContact?.let { appContact.setIcon(it) }
        UIHelper.appGallery?.let { appGallery.setIcon(it) }
        UIHelper.appMessage?.let { appMessage.setIcon(it) }
        UIHelper.appSettings?.let { appSettings.setIcon(it) }
        UIHelper.appThemes?.let { appThemes.setIcon(it) }
        UIHelper.appPlayStore?.let { appPlayStore.setIcon(it) }
    }

    fun getViewScreenshot(): Bitmap {
        // Width and height must be positive, so call this after layout; createBitmap throws
        // IllegalArgumentException for a zero size. ARGB_8888 takes four bytes per pixel, so 1080
        // by 1920 is about 8.3 MB, and the caller owns the bitmap.
        val screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(screenshot))
        return screenshot
    }

    fun updateWallpaper() {
        // Refreshes only the wallpaper image, with the same null rule as setTheme.
        UIHelper.wallpaper?.let { wallpaper.setImageBitmap(it) }
    }
}
