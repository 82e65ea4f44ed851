/*
 * A full-screen FrameLayout that sends a back press to its hosting Activity when tapped, and shows
 * a native ad in a child container while visible. Callers pair onVisible with onHidden: an atomic
 * flag lets onVisible start at most one load per visible period, and onHidden clears the flag,
 * destroys the held ad and empties the container.
 */
package com.welrovan.smart.androidx.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.widget.AdMobNativeLayout
import com.welrovan.smart.androidx.utils.AdMobNativeHelper
import com.android.launcher3.R
import java.util.concurrent.atomic.AtomicBoolean

class MenuOverviewLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private var mAdParentLayout: FrameLayout? = null
    private var mAdMobNativeLayout: AdMobNativeLayout? = null
    /**
     * True from the first onVisible until onHidden; getAndSet makes repeat calls return early.
     */
    private var isVisible: AtomicBoolean = AtomicBoolean(false)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A clickable view consumes taps on the backdrop, so the listener below handles them.
        isClickable = true
        isFocusable = true
        // Null when the layout lacks this id; the safe calls then skip all ad work.
        mAdParentLayout = findViewById(R.id.ad_parent_menu)
        setOnClickListener {
            if (context is Activity) {
                (context as Activity).onBackPressed()
            }
        }
    }

    fun onVisible() {
        Log.e("Option Layout", "Visible:${isVisible.get()}")
        // Load the ad only on the first call after the layout became visible.
        if (isVisible.getAndSet(true)) {
            return
        }
        if (context is Activity && SharedValues.SHOW_ADMOB()) {
            mAdParentLayout?.let { parent ->
                AdMobNativeHelper.loadAdMobNative(
                    context as Activity, parent, "ca-app-pub-0000000000000000/0000000000"
                ) {
                    // Kept so that onHidden can destroy the native ad; one that a late load
                    // left after onHidden is destroyed here before it is replaced.
                    mAdMobNativeLayout?.destroyNativeAd()
                    mAdMobNativeLayout = it
                }
            }
        }
    }

    fun onHidden() {
        Log.e("Option Layout", "onHidden:$isVisible")
        isVisible.set(false)
        mAdMobNativeLayout?.destroyNativeAd()
        mAdParentLayout?.removeAllViews()
        // Nulled so the load callback's destroy call skips an ad already destroyed here.
        mAdMobNativeLayout = null
    }

}
