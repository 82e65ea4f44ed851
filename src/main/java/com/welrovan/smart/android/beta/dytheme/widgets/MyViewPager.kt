/*
 * Blocks user paging. Touches are never intercepted from children, and every touch that reaches
 * the pager is consumed without ViewPager's swipe handling, so pages change only from code.
 */
package com.welrovan.smart.android.beta.dytheme.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean = false

    override fun onTouchEvent(event: MotionEvent?): Boolean = true
}
