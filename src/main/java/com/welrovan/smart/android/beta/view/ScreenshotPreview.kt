/*
 * Frame layout that takes its size from its preview image and stretches the wallpaper image to
 * exactly that size.
 */
package com.welrovan.smart.android.beta.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.welrovan.smart.android.beta.R

class ScreenshotPreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    lateinit var preview: ImageView
    lateinit var wallpaper: ImageView

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both children are looked up once after inflation; onMeasure reads them, so measuring
        // before this runs throws on the lateinit access.
        preview = findViewById(R.id.preview)
        wallpaper = findViewById(R.id.wallpaper)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The preview is measured first with the parent's specs, and its size then fixes the
        // wallpaper and the frame: a 400x800 preview gives a 400x800 wallpaper and frame.
        super.measureChild(preview, widthMeasureSpec, heightMeasureSpec)
        val width: Int = preview.measuredWidth
        val height: Int = preview.measuredHeight
        super.measureChild(wallpaper, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        setMeasuredDimension(width, height)
    }
}
