/*
 * Holds one BaseDrawer, swapped by setDrawerType, and redraws frame after frame while resumed for
 * types that animate.
 */
package com.welrovan.smart.android.beta.weather.widget.dynamicweather

import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/** Animated weather background; the activity passes its resume, pause and destroy on. */
class WeatherView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var drawer = BaseDrawer(BaseDrawer.Type.UNKNOWN_D)
    private var running = false

    fun setDrawerType(type: BaseDrawer.Type) {
        drawer = BaseDrawer(type)
        invalidate()
    }

    fun onResume() {
        running = true
        invalidate()
    }

    fun onPause() {
        running = false
    }

    fun onDestroy() {
        running = false
    }

    override fun onDraw(canvas: Canvas) {
        // Uptime drives the fall of the drops, so each frame moves them on.
        drawer.draw(canvas, width, height, SystemClock.uptimeMillis())
        // The next frame is scheduled only here, so a pause or a still type ends the loop after
        // this frame.
        if (running && drawer.isAnimated) postInvalidateOnAnimation()
    }
}
