package com.welrovan.smart.android.beta.utils

import android.app.Application
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Keeps one AdMob app-open ad loaded and shows it on request; without one, the screen is told at
 * once that no ad shows and a new one is asked for.
 */
class AppOpenManager(private val application: Application) {

    private var appOpenAd: AppOpenAd? = null
    private var isLoading = false
    private var isShowing = false

    init {
        load()
    }

    private fun load() {
        if (isLoading || appOpenAd != null) return
        isLoading = true
        AppOpenAd.load(application, AD_UNIT_ID, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                isLoading = false
                appOpenAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                isLoading = false
            }
        })
    }

    fun showOpenAd(listener: OnAdDismissListener) {
        val ad = appOpenAd
        if (ad == null || isShowing) {
            listener.adShowed(false)
            load()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                hideAd()
                listener.onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                hideAd()
                listener.adInvalidShowed()
            }
        }
        isShowing = true
        listener.adShowed(true)
        ad.show(listener.getActivity())
    }

    /** Drops the ad on show, so that the next request loads a new one. */
    fun hideAd() {
        isShowing = false
        appOpenAd = null
        load()
    }

    companion object {
        private const val AD_UNIT_ID = "YOUR_ADMOB_APP_OPEN_ID"
    }
}
