package com.welrovan.smart.android.beta.weather.widget.dynamicweather

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader

/**
 * Draws one frame of the animated weather background: a sky gradient for the type, and falling
 * rain streaks or snow flakes where the type has them. Each night type follows its day type.
 */
open class BaseDrawer(val type: Type) {
    enum class Type(val top: Long, val bottom: Long, val fall: Int) {
        UNKNOWN_D(0xFF3F6A8A, 0xFF8FB3CC, 0),
        CLEAR_D(0xFF2F80D0, 0xFF8CC8F2, 0), CLEAR_N(0xFF0B1A33, 0xFF2C3E66, 0),
        CLOUDY_D(0xFF5D7A94, 0xFFA7BBCB, 0), CLOUDY_N(0xFF1C2430, 0xFF3E4A5A, 0),
        RAIN_D(0xFF3E5266, 0xFF7890A6, 1), RAIN_N(0xFF121A24, 0xFF2E3C4C, 1),
        SNOW_D(0xFF7F9AB4, 0xFFD0DCE8, 2), SNOW_N(0xFF26324A, 0xFF56667E, 2),
        FOG_D(0xFF8A9099, 0xFFC4C8CC, 0), FOG_N(0xFF2E3238, 0xFF555A60, 0),
        THUNDER_D(0xFF2A2F45, 0xFF5A6078, 1), THUNDER_N(0xFF0E1018, 0xFF2A2E40, 1)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Whether the frame changes with time, so the view keeps redrawing. */
    val isAnimated: Boolean get() = type.fall != 0

    fun draw(canvas: Canvas, width: Int, height: Int, millis: Long) {
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), type.top.toInt(), type.bottom.toInt(), Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.shader = null
        if (type.fall == 0 || width == 0 || height == 0) return
        paint.color = 0x99FFFFFF.toInt()
        paint.strokeWidth = 3f
        val speed = if (type.fall == 1) 0.9f else 0.12f
        for (i in 0 until 60) {
            // Each drop has its own column and phase, and falls at the type's speed
            val x = (i * 7919 % 1000) / 1000f * width
            val y = ((i * 104729 % 1000) / 1000f * height + millis * speed) % height
            if (type.fall == 1) canvas.drawLine(x, y, x - 6f, y + 36f, paint) else canvas.drawCircle(x, y, 5f, paint)
        }
    }
}
