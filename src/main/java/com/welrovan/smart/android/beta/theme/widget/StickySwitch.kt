/*
 * One direction field drives both drawing and taps. onDraw reads it for the track colour, the knob
 * colour and the end the knob sits at. setDirection stores a new value and asks for a redraw.
 */
package com.welrovan.smart.android.beta.theme.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A two-sided switch (left: light, right: dark) drawn as a track with a knob on the chosen side;
 * a tap moves the knob to the other side and tells the listener.
 */
class StickySwitch(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    enum class Direction { LEFT, RIGHT }

    interface OnSelectedChangeListener {
        fun onSelectedChange(direction: Direction, text: String)
    }

    private var direction = Direction.LEFT
    private var listener: OnSelectedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setOnClickListener {
            // setDirection runs first, so the listener already sees the new side, and its label is
            // Light for LEFT and Dark for RIGHT. Without a listener a tap only flips and redraws.
            setDirection(if (direction == Direction.LEFT) Direction.RIGHT else Direction.LEFT)
            listener?.onSelectedChange(direction, if (direction == Direction.LEFT) "Light" else "Dark")
        }
    }

    /**
     * A call from code redraws but never calls the listener; only a tap does.
     */
    fun setDirection(direction: Direction) {
        this.direction = direction
        invalidate()
    }

    fun setOnSelectedChangeListener(listener: OnSelectedChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // Half the height is the track's corner radius and the knob's inset. For example, a 100 x
        // 40 view gives a knob centred at x 20 or 80 with radius 16.
        val radius = height / 2f
        paint.color = if (direction == Direction.LEFT) Color.LTGRAY else Color.DKGRAY
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
        paint.color = if (direction == Direction.LEFT) Color.WHITE else 0xFFFFC107.toInt()
        canvas.drawCircle(if (direction == Direction.LEFT) radius else width - radius, radius, radius * 0.8f, paint)
    }
}
