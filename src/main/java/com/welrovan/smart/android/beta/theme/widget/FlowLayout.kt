/*
 * A ViewGroup that wraps its children into lines and caps how many lines are shown. onMeasure does
 * the wrapping and sets every child past maxLines to GONE. onLayout skips GONE children and
 * repeats the same wrapping rule to place the rest. Both passes count child margins in widths and
 * heights. The result is that the measured height covers exactly the lines that are placed.
 */
package com.welrovan.smart.android.beta.theme.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays its children out left to right, starting a new line when one is full. After
 * specifyLines(n) only the first n lines are shown; relayoutToCompressAndAlign hides the children
 * that don't fit on them.
 */
class FlowLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    /**
     * There is no line limit until specifyLines is called.
     */
    private var maxLines = Int.MAX_VALUE

    fun specifyLines(lines: Int) {
        maxLines = lines
        requestLayout()
    }

    fun relayoutToCompressAndAlign() {
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The room for children inside the horizontal padding.
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var lineHeight = 0
        var height = 0
        var lines = 1
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children are measured against the full width spec, so a child wider than the row
            // still gets measured and then takes a line of its own.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // The x > 0 test puts a child on the current line when that line is empty, even if it
            // is too wide, so no line is ever left empty.
            if (x > 0 && x + w > width) {
                lines++
                height += lineHeight
                x = 0
                lineHeight = 0
            }
            child.visibility = if (lines > maxLines) View.GONE else View.VISIBLE
            // Hidden children add nothing to the line width or the height.
            if (lines > maxLines) continue
            x += w
            lineHeight = maxOf(lineHeight, h)
        }
        // The height is the finished lines plus the last line and padding; resolveSize then fits
        // it to an exact or at-most height spec.
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(height + lineHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The right limit for x, which starts at paddingLeft, so the usable width equals the one
        // used in onMeasure.
        val width = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            // The same wrapping test as onMeasure, so children land on the lines that were counted
            // there.
            if (x > paddingLeft && x + w > width) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.measuredWidth, y + lp.topMargin + child.measuredHeight)
            x += w
            lineHeight = maxOf(lineHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams() = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(p: LayoutParams?) = MarginLayoutParams(p)

    /**
     * Measurement and layout cast every child's params to MarginLayoutParams, which this check
     * ensures.
     */
    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams
}
