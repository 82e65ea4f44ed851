package com.welrovan.smart.androidx.utils

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.welrovan.smart.android.beta.widget.AdMobNativeLayout

/**
 * Loads a native ad into parent; onLoaded gets the layout holding it, so that it can be destroyed.
 * Nothing is shown when no ad comes.
 */
object AdMobNativeHelper {

    fun loadAdMobNative(activity: Activity, parent: FrameLayout, adUnitId: String, onLoaded: (AdMobNativeLayout) -> Unit) {
        AdLoader.Builder(activity, adUnitId)
            .forNativeAd { ad ->
                if (activity.isDestroyed) {
                    ad.destroy()
                } else {
                    val layout = AdMobNativeLayout(activity)
                    layout.setNativeAd(ad)
                    parent.removeAllViews()
                    parent.addView(layout)
                    onLoaded(layout)
                }
            }
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
