/*
 * Adds ad handling to the dynamic themes screen: rewarded videos that unlock content through
 * startWatch, an app-open ad shown by the application at start, and a banner plus interstitials
 * loaded after consent. Start-up runs from onStart to initSplashAd, then to the application's
 * showOpenAd. Its listener then calls contentLoaded, which shows the consent form and, if consent
 * is given, calls initAds. Interstitials are triggered from onActivityResult and throttled by time
 * stamps. Some of those stamps sit in the companion object and are shared by every instance of the
 * activity.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.welrovan.smart.android.beta.LauncherApplication
import com.welrovan.smart.android.beta.SharedValues.SHOW_ADMOB
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.utils.ConsentHelper
import com.welrovan.smart.android.beta.utils.OnAdDismissListener
import com.welrovan.smart.android.beta.utils.PermissionUtils
import com.welrovan.smart.android.beta.widget.R
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

class ThemesActivity : DynamicThemesActivity() {
    /**
     * Both the flag and the ad object must be set. The reward callback clears the flag, while
     * mRewardedAd is only cleared on dismissal or on a failed load.
     */
    override fun isRewardVideoLoaded(): Boolean = hasRewardVideoLoaded && mRewardedAd != null

    override fun isOpenAdShowing() = openAdShowing

    /**
     * If ads are off, the callback gets true at once. With an ad in hand, it shows the ad and
     * reports at dismissal whether the reward fired. Otherwise it loads an ad and calls itself
     * again, or reports true if the load fails.
     */
    override fun startWatch(id: String, callback: (Boolean) -> Unit) {
        if (!SHOW_ADMOB()) {
            callback.invoke(true)
            return
        }
        if (mRewardedAd != null) {
            // The callbacks are installed before show so that the dismiss, fail and shown events
            // reach this caller's callback.
            mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    Log.d(TAG, "onAdDismissedFullScreenContent")
                    // Clearing mRewardedAd makes the next startWatch load a new ad rather than
                    // reuse one that was already shown.
                    callback.invoke(rewardEarned)
                    hasRewardVideoLoaded = false
                    mRewardedAd = null
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    super.onAdFailedToShowFullScreenContent(adError)
                    callback.invoke(false)
                    hasRewardVideoLoaded = false
                    Log.d(TAG, "onAdFailedToShowFullScreenContent")
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    super.onAdShowedFullScreenContent()
                    // This time stamp makes maybeShowInterstitialAd skip interstitials for two
                    // minutes after a rewarded ad appears.
                    lastRewardedShowTime = System.currentTimeMillis()
                    Log.d(TAG, "onAdShowedFullScreenContent")
                }
            }
            // Reset before each showing, so dismissing the ad without earning the reward reports
            // false.
            rewardEarned = false
            mRewardedAd?.show(this) { rewardItem: RewardItem ->
                hasRewardVideoLoaded = false
                // Handle the reward.
                rewardEarned = true
                // The id is marked only inside the reward callback, so closing the ad early leaves
                // it unmarked.
                proViewTracker.markViewed(id)
                Log.d(TAG, "The user earned the reward.")
            }
        } else {
            hasRewardVideoLoaded = false
            // On a successful load the recursive call finds mRewardedAd set and shows it. On a
            // failed load the user is let through with true.
            loadReward {
                if (it) {
                    startWatch(id, callback)
                } else callback.invoke(true)
            }
            Log.d(TAG, "The rewarded ad wasn't ready yet. loading =$loadingRewarded")
        }
    }

    private var loadingRewarded = false
    internal var mRewardedAd: RewardedAd? = null
    private var lastRewardedShowTime = 0L
    internal var mInterstitialAdMob: InterstitialAd? = null
    /**
     * Set when an interstitial is dismissed. Nothing in this class clears it, so showInterstitials
     * stops showing interstitials after the first dismissal.
     */
    internal var isAdMobClosed: Boolean = false
    private var openAdShowing = false
    private var mBannerAdmob: AdView? = null
    /**
     * Written by the reward lambda during the showing and read once in
     * onAdDismissedFullScreenContent.
     */
    internal var rewardEarned = false
    internal var hasRewardVideoLoaded = false
    /**
     * Lazy, so the preferences are opened only when onLoadCompleted first needs the theme-dialog
     * time stamp.
     */
    private val mPreferences by lazy { applicationContext.getSharedPreferences("UserConfig", Context.MODE_PRIVATE) }

    /**
     * Every returning result counts toward the interstitial trigger in maybeShowInterstitialAd.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        maybeShowInterstitialAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set here, before onStart, because initSplashAd and loadBanner both return early
        // while the container is null.
        bannerParentLayout = findViewById(R.id.ad_parent)
    }

    override fun onDestroy() {
        // The banner is destroyed and any open ad is dismissed before the superclass tears down
        // the activity.
        destroyAd()
        (application as? LauncherApplication)?.dismissOpenAd()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // A launch carrying the "from_theme" extra skips the open ad. onLoadCompleted checks the
        // same extra.
        if (intent.hasExtra("from_theme")) {
            return
        }
        if (SHOW_ADMOB()) {
            initSplashAd()
        }
    }

    /**
     * The result is delivered once through the callback. When ads are off it returns without ever
     * invoking the callback.
     */
    private fun loadReward(callback: (Boolean) -> Unit) {
        if (!SHOW_ADMOB()) return
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            "YOUR_REWARDED_AD_UNIT_ID",
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error.
                    mRewardedAd = null
                    hasRewardVideoLoaded = false
                    callback.invoke(false)
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(TAG, "Rewarded Ad was loaded.")
                    mRewardedAd = ad
                    hasRewardVideoLoaded = true
                    callback.invoke(true)
                }
            })
    }

    /**
     * The flag makes the body run at most once per instance, even though both onStart and the
     * consent path call initSplashAd.
     */
    private val isSplashInitializeCalled = AtomicBoolean(false)

    private fun initSplashAd() {
        if (!SHOW_ADMOB()) return
        if (isSplashInitializeCalled.getAndSet(true)) return
        if (!canLoadOpenAd()) {
            return
        }
        // run is used only as a null guard on the container set in onCreate.
        bannerParentLayout?.run {
            val application = application as? LauncherApplication ?: return
            application.showOpenAd(object : OnAdDismissListener {
                override fun getActivity() = this@ThemesActivity

                // Both the dismissal and the not-shown paths continue to contentLoaded, so loading
                // carries on once the open ad is out of the way.
                override fun onAdDismissed() {
                    contentLoaded()
                }

                override fun adShowed(showed: Boolean) {
                    openAdShowing = showed
                    if (!showed) {
                        contentLoaded()
                    }
                }

                override fun adInvalidShowed() = Unit
            })
        }
    }

    private fun initAds() {
        loadBanner()
        loadInterstitials()
    }

    /**
     * The counter grows on each activity result and never resets. Results one and two do nothing;
     * the third and every later one try, as long as two minutes have passed since the last
     * rewarded ad and the network is up.
     */
    private var count = 0
    private fun maybeShowInterstitialAd() {
        if (System.currentTimeMillis() - lastRewardedShowTime < 120_000L) {
            return
        }
        if (++count >= 3) {
            if (isNetworkAvailable(applicationContext)) {
                showInterstitials()
            }
        }
    }

    /**
     * Counts banner creation attempts, not successful loads.
     */
    var bannerCounter = 0
    private var bannerParentLayout: FrameLayout? = null
    private fun loadBanner() {
        val layout = bannerParentLayout ?: return
        // The container is cleared even when ads are off, so no stale view stays.
        layout.removeAllViews()
        if (SHOW_ADMOB()) {
            // Only one banner view is kept per instance, unless a load failure clears it.
            if (mBannerAdmob != null) return
            bannerCounter++
            try {
                mBannerAdmob = AdView(this)
                // 16 dp of top padding: at density 2.0 this becomes 32 px.
                val topPadding = dpToPx(16)
                mBannerAdmob?.setAdSize(adSize)
                mBannerAdmob?.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
                layout.setPadding(0, topPadding, 0, 0)
                layout.addView(
                    mBannerAdmob,
                    FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER_HORIZONTAL
                    )
                )
                mBannerAdmob?.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                    }

                    // On failure the view is removed, destroyed and nulled on the UI thread, so a
                    // later loadBanner call can build a new one.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        runOnUiThread {
                            layout.removeAllViews()
                            if (mBannerAdmob != null) {
                                mBannerAdmob?.destroy()
                            }
                            mBannerAdmob = null
                        }
                    }
                }
                val adRequest = AdRequest.Builder().build()
                mBannerAdmob?.loadAd(adRequest)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun loadInterstitials() {
        if (!SHOW_ADMOB()) return
        // Loading is spaced by the shared companion time stamps, not by per-instance state.
        if (shouldLoadAdMobInterstitial()) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        super.onAdLoaded(interstitialAd)
                        // The load time is recorded first, which also clears any earlier error
                        // time.
                        setAdMobInterstitialLoaded()
                        mInterstitialAdMob = interstitialAd
                        mInterstitialAdMob?.fullScreenContentCallback = object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent()
                                // Marks the interstitial as closed and drops it, since a shown
                                // interstitial object is not shown again here.
                                isAdMobClosed = true
                                try {
                                    mInterstitialAdMob = null
                                } catch (ignored: Exception) {
                                }
                            }
                        }
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        setAdMobInterstitialError()
                    }
                })
        }
    }

    private fun showInterstitials(): Boolean {
        if (!SHOW_ADMOB()) return false
        // At least 30 seconds between interstitials across all instances, because
        // lastInterstitialTime is a companion field.
        if (System.currentTimeMillis() - lastInterstitialTime < 30000) return false
        if (!isAdMobClosed && mInterstitialAdMob != null) {
            mInterstitialAdMob?.show(this)
            lastInterstitialTime = System.currentTimeMillis()
            return true
        }
        return false
    }

    /**
     * Width in dp for the adaptive banner. For example, 1080 px at density 2.625 gives 411 dp
     * after truncation.
     */
    private val adSize: AdSize
        get() {
            val outMetrics = resources.displayMetrics
            val widthPixels = outMetrics.widthPixels
            val density = outMetrics.density
            val adWidth = (widthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }


    private fun destroyAd() {
        if (SHOW_ADMOB()) mBannerAdmob?.destroy()
    }

    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp.toFloat() * density).roundToInt()
    }

    /**
     * Only the first call shows the consent form. Ads, the open ad and the notification permission
     * start only when consent returns true. The superclass contentLoaded still runs after the form
     * in either case, and later calls go straight to it.
     */
    override fun contentLoaded() {
        if (!hasInitializedBefore) {
            hasInitializedBefore = true
            ConsentHelper.initConsentForm(this) {
                if (it) {
                    initAds()
                    initSplashAd()
                    PermissionUtils.onApplyPostNotificationPermission(this)
                }
                super.contentLoaded()
            }
        } else super.contentLoaded()
    }

    /**
     * The first run only stores a start time. After more than a day, for example 25 hours or
     * 90,000,000 ms against 86,400,000 ms, and with a network connection, it reads the stored
     * package set into a list.
     */
    override fun onLoadCompleted(firstTime: Boolean) {
        super.onLoadCompleted(firstTime)
        if (intent.hasExtra("from_theme") || isDestroyed || isFinishing) return
        val time = mPreferences.getLong("time_theme_dialog", 0L)
        // First run only records the start time.
        if (time == 0L) {
            mPreferences.edit().putLong("time_theme_dialog", System.currentTimeMillis()).apply()
            return
        }
        val diff = System.currentTimeMillis() - time
        val dayMillis = 1000L * 60L * 60L * 24L
        if (diff > dayMillis) {
            if (isNetworkAvailable(applicationContext)) {
                val packageNames = ArrayList(
                    mPreferences.getStringSet("packages_recommeded", TreeSet())!!
                )
            }
        }
    }

    companion object {
        const val TAG = "ThemesActivity "
        private var lastAdMobInterstitialAdTimeError = 0L
        private var lastAdMobInterstitialAdTime = 0L
        /**
         * After a failure it waits five minutes from that failure; otherwise it waits two minutes
         * from the last successful load. Both stamps start at 0, so the first request is always
         * allowed. With a failure at T, a call at T+200 s returns false and one at T+301 s returns
         * true.
         */
        fun shouldLoadAdMobInterstitial(): Boolean {
            return if (lastAdMobInterstitialAdTimeError > 0) {
                System.currentTimeMillis() - lastAdMobInterstitialAdTimeError > 300000L
            } else {
                System.currentTimeMillis() - lastAdMobInterstitialAdTime > 120000L
            }
        }

        /**
         * Clearing the error stamp moves spacing back to the two-minute rule.
         */
        fun setAdMobInterstitialLoaded() {
            lastAdMobInterstitialAdTimeError = 0L
            lastAdMobInterstitialAdTime = System.currentTimeMillis()
        }

        fun setAdMobInterstitialError() {
            lastAdMobInterstitialAdTimeError = System.currentTimeMillis()
        }

        /**
         * Read and written by showInterstitials and shared by every instance of the activity in
         * the process.
         */
        var lastInterstitialTime: Long = 0L
    }
}
