/*
 * Adds an app-open ad and a banner to the theme details screen from DyThemeDetailActivity.
 * showSplash asks LauncherApplication to show the open ad and sets loadingSplash, which makes
 * contentLoaded do nothing until a listener callback clears it. Each callback then calls
 * contentLoaded, unless an ad is actually on screen; in that case onAdDismissed does it later.
 * contentLoaded adds the banner once and then runs the base behaviour. With ads off, it goes
 * straight to the base behaviour.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.welrovan.smart.android.beta.LauncherApplication
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.dytheme.DyThemeDetailActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.utils.OnAdDismissListener
import kotlin.math.roundToInt

class ThemeDetailsActivity : DyThemeDetailActivity() {

	override fun contentLoaded() {
		if (!SharedValues.SHOW_ADMOB()) {
			super.contentLoaded()
			return
		}
		// While the open-ad request is pending, content is held back, and the listener calls
		// contentLoaded again afterwards.
		if (loadingSplash) return
		if (!openAdShowing) {
			loadBanner()
			super.contentLoaded()
		}
	}
	/**
	 * Screen width converted to dp and truncated, then passed to the anchored adaptive size for
	 * the current orientation.
	 */
	private val adSize: AdSize
		get() {
			val display = resources.displayMetrics
			val adWidthPixels = display.widthPixels.toFloat()
			val density = display.density
			val adWidth = (adWidthPixels / density).toInt()
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
		}
	
	private fun dpToPx(dp: Int): Int {
		return (dp * resources.displayMetrics.density).roundToInt()
	}

	private var mBannerAdmob: AdView? = null

	private fun loadBanner() {
		val mParent = findViewById<FrameLayout>(R.id.ad_parent)
		// Only one banner per activity; after a failed load the reference is reset to null, so a
		// later contentLoaded can try again.
		if (mBannerAdmob != null) return
		try {
			mBannerAdmob = AdView(this)
			val mPadding = dpToPx(16)
			mBannerAdmob?.setAdSize(adSize)
			mBannerAdmob?.adUnitId = "THEME_DETAILS_BANNER_AD_UNIT_ID"
			mParent.setPadding(0, mPadding, 0, 0)
			mParent.addView(mBannerAdmob, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
			mBannerAdmob?.adListener = object : AdListener() {
				override fun onAdLoaded() {
					super.onAdLoaded()
				}

				override fun onAdFailedToLoad(loadAdError: LoadAdError) {
					super.onAdFailedToLoad(loadAdError)
					// Removes the failed view from ad_parent and drops the reference, so onDestroy
					// has nothing left to release for it.
					runOnUiThread {
						mParent.removeAllViews()
						mBannerAdmob?.destroy()
						mBannerAdmob = null
					}
				}
			}
			mBannerAdmob?.loadAd(AdRequest.Builder().build())
		} catch (e: java.lang.Exception) {
			e.printStackTrace()
		}
	}

	override fun onDestroy() {
		mBannerAdmob?.destroy()
		super.onDestroy()
	}

	/**
	 * True from the showOpenAd request until the first listener callback.
	 */
	private var loadingSplash = false
	private var openAdShowing = false
	override fun showSplash() {
		// Without a LauncherApplication, the flag is never set, so contentLoaded is not held back.
		val application = application as? LauncherApplication ?: return
		loadingSplash = true
		application.showOpenAd(object : OnAdDismissListener {

			override fun adInvalidShowed() {
				loadingSplash = false
				openAdShowing = false
				contentLoaded()
			}

			override fun onAdDismissed() {
				loadingSplash = false
				openAdShowing = false
				contentLoaded()
			}

			// When showed is true, openAdShowing keeps contentLoaded idle until onAdDismissed;
			// when false, the content loads right away.
			override fun adShowed(showed: Boolean) {
				loadingSplash = false
				openAdShowing = showed
				if (!showed) contentLoaded()
			}

			override fun getActivity(): Activity = this@ThemeDetailsActivity
		})
	}
}
