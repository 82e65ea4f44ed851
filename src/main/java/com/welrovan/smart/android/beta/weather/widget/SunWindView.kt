/*
 * Draws the day as a half-circle arc with the sun placed by the share of time from sunrise to
 * sunset, the two times at the arc's ends in the place's own offset, and the wind between them.
 * setData stores the result and the night flag and asks for a redraw; nothing is drawn until data
 * with sys is set, and the wind line is left out when wind is missing.
 */
package com.welrovan.smart.android.beta.weather.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.welrovan.smart.android.beta.weather.models.OneCallResults
import com.welrovan.smart.android.beta.weather.util.UnitsUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * The sun's path from sunrise to sunset with its present place on it (in the place's local time),
 * and the wind's speed and direction.
 */
class SunWindView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * resources.displayMetrics.density }
    private var data: OneCallResults? = null
    private var night = false

    fun setData(data: OneCallResults, night: Boolean) {
        this.data = data
        this.night = night
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val sys = data?.sys ?: return
        val w = width.toFloat()
        val text = paint.textSize
        // The rect is twice as tall as the space above the labels, so its top half fills that
        // space: with height 300 and text 30, the arc runs from y 30 down to its centre at y 240,
        // and the labels sit at 285.
        val arc = RectF(text, text, w - text, 2 * (height - 3 * text) + text)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.color = Color.argb(160, 255, 255, 255)
        canvas.drawArc(arc, 180f, 180f, false, paint)
        paint.style = Paint.Style.FILL
        // Share of the day gone by, placed along the arc; at night the sun rests below the horizon
        val now = System.currentTimeMillis() / 1000
        // Sunrise 1000, sunset 5000 and now 3000 give 0.5, so the sun sits at 270°, the top of the
        // arc; the floor of 1 keeps an equal sunrise and sunset from dividing by zero, and the
        // clamp pins the sun to an end outside daylight.
        val part = ((now - sys.sunrise).toFloat() / (sys.sunset - sys.sunrise).coerceAtLeast(1)).coerceIn(0f, 1f)
        if (!night) {
            val angle = Math.toRadians(180.0 + 180.0 * part)
            paint.color = Color.rgb(255, 204, 51)
            canvas.drawCircle(arc.centerX() + arc.width() / 2 * Math.cos(angle).toFloat(),
                arc.centerY() + arc.height() / 2 * Math.sin(angle).toFloat(), text / 2, paint)
        }
        paint.color = Color.WHITE
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        // The offset is in seconds and SimpleTimeZone takes milliseconds; 3600 shows the times as
        // UTC+1 whatever the device's zone.
        format.timeZone = SimpleTimeZone((data?.timezone ?: 0) * 1000, "")
        val y = arc.centerY() + text * 1.5f
        canvas.drawText(format.format(Date(sys.sunrise * 1000)), 0f, y, paint)
        val sunset = format.format(Date(sys.sunset * 1000))
        canvas.drawText(sunset, w - paint.measureText(sunset), y, paint)
        val wind = data?.wind ?: return
        val directions = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")
        // Adding 22 centres each 45° sector on its direction: 350° gives 372 / 45 = 8, wrapped to
        // 0, N; 100° gives 2, E.
        val line = UnitsUtils.speedToUnit(wind.speed, context) + " " + directions[((wind.deg + 22) / 45) % 8]
        canvas.drawText(line, (w - paint.measureText(line)) / 2, y, paint)
    }
}
