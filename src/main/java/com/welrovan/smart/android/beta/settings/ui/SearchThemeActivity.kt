/*
 * Adds an adaptive banner ad to the theme search screen from DySearchThemeActivity, gated by
 * SharedValues.SHOW_ADMOB(). The overridden loadBanner hook calls loadAdBanner, which empties
 * banner_parent, builds an AdView sized to the screen width and adds it centred. If loading fails,
 * the view is removed and destroyed, and onDestroy releases any banner still held.
 */
package com.welrovan.smart.android.beta.settings.ui

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.R
import kotlin.math.roundToInt

class SearchThemeActivity : DySearchThemeActivity() {

	private var mBannerAdmob: AdView? = null
	private val fmBanner: FrameLayout by lazy { findViewById(R.id.fm_banner) }
	/**
	 * Nullable, so no banner is built when the layout has no such container.
	 */
	private val bannerParent: FrameLayout? by lazy { findViewById(R.id.banner_parent) }
	private val imBanner: ImageView by lazy { findViewById(R.id.im_game_banner) }

	override fun loadBanner() {
		if (!SharedValues.SHOW_ADMOB()) return
		loadAdBanner()
	}

	override fun onDestroy() {
		mBannerAdmob?.destroy()
		super.onDestroy()
	}

	private fun loadAdBanner() {
		val mParent = bannerParent ?: return
		// The container is emptied first, so repeated calls do not stack banners.
		mParent.removeAllViews()
		if (SharedValues.SHOW_ADMOB()) {
			try {
				mBannerAdmob = AdView(this)
				val mPadding = dpToPx(16)
				mBannerAdmob?.setAdSize(adSize)
				mBannerAdmob?.adUnitId = "SEARCH_THEME_BANNER_AD_UNIT_ID"
				mParent.setPadding(0, mPadding, 0, 0)
				mParent.addView(mBannerAdmob, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
				mBannerAdmob?.adListener = object : AdListener() {
					override fun onAdLoaded() {
						super.onAdLoaded()
					}

					override fun onAdFailedToLoad(loadAdError: LoadAdError) {
						super.onAdFailedToLoad(loadAdError)
						// Clearing the reference after destroy means onDestroy has nothing left to
						// destroy for a failed banner.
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
	}

	/**
	 * Width in dp is widthPixels / density, truncated; for example, 1080 px at density 2.75 gives
	 * 392.7, which becomes 392. The anchored adaptive call then picks the banner height for that
	 * width in the current orientation.
	 */
	private val adSize: AdSize
		get() {
			val display	= resources.displayMetrics
			var adWidthPixels = display.widthPixels.toFloat()
			val density = display.density
			var adWidth = (adWidthPixels / density).toInt()
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
		}

	/**
	 * Rounds to the nearest pixel; for example, 16 dp at density 2.75 gives 44 px.
	 */
	private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()
}
