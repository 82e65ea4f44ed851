/*
 * Hosts three tab fragments (themes, wallpapers, profile) in a ViewPager tied to a bottom bar,
 * covered by a full-screen progress view until the first load finishes. onCreate reads the stored
 * dark-mode choice and applies the matching theme, then onUpdateScreenType picks the orientation
 * and calls load. load asks DynamicVM to init: on success setupAdapter wires the pager, and on
 * failure a retry or exit dialog is shown. The finish path runs onLoaded, then animate, then
 * contentLoaded, which shrinks and hides the progress view and calls onLoadCompleted. The atomic
 * flags and the companion's hasInitializedBefore make these steps run once; handleReferrer routes
 * notification links to apply, download or detail screens.
 */
package com.welrovan.smart.android.beta.dytheme

import android.animation.Animator
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.PersistableBundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
import android.view.ViewAnimationUtils
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.fragment.AllThemesFragment
import com.welrovan.smart.android.beta.dytheme.fragment.AllWallpapersFragment
import com.welrovan.smart.android.beta.dytheme.fragment.IFragmentCallback
import com.welrovan.smart.android.beta.dytheme.fragmentx.DyProfileFragment
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.dytheme.repository.ProViewTracker
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.dytheme.vm.DynamicVM
import com.welrovan.smart.android.beta.snakegame.R as SnakeR
import com.welrovan.smart.android.beta.theme.R as ThemeR
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max

import kotlinx.coroutines.launch
import me.ibrahimsn.lib.OnItemSelectedListener
import me.ibrahimsn.lib.SmoothBottomBar

/**
 * Its protected open hooks (cancelRewardCallback, startWatch, isRewardVideoLoaded,
 * isOpenAdShowing, onLoadCompleted, contentLoaded) do nothing or return false here, so subclasses
 * supply that behaviour.
 */
open class DynamicThemesActivity : LocalizationFragmentActivity() {

    /**
     * Set in onCreate from elapsedRealtime; onLoadCompleted and contentLoaded subtract it to log
     * how long loading took.
     */
    private var startTime: Long = 0
    /**
     * Read by shouldShowWatchButton to tell whether a pro theme's uuid has already been viewed.
     */
    protected val proViewTracker by lazy {
        ProViewTracker(applicationContext)
    }
    /**
     * These lazy view lookups must first be read after setContentView in onCreate, because lazy
     * caches whatever the first lookup returns.
     */
    private val mViewPager by lazy {
        findViewById<ViewPager>(R.id.view_pager)
    }

    private val smoothBottomBar by lazy {
        findViewById<SmoothBottomBar>(R.id.bottomBar)
    }
    private val progressBar by lazy {
        findViewById<View>(R.id.progress_dy)
    }
    /**
     * ViewModelProvider(this) scopes the DynamicVM to this activity, so the same instance survives
     * configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(DynamicVM::class.java)
    }
    private val textLoadingMessage by lazy {
        findViewById<TextView>(R.id.message_loading)
    }
    /**
     * The errorFallback observer cycles through these by index modulo 2; for example, index 3
     * gives 3 % 2 = 1, which selects loading_please_wait.
     */
    private val messages = arrayOf(
        SnakeR.string.msg_loading_themes,
        SnakeR.string.loading_please_wait,
    )

    /**
     * Lets animate run once per load: onLoaded flips it to true, and showing the progress view
     * again (loadingState, a failed init, onLoadEmpty) sets it back to false. reload reads it to
     * choose between refreshing the current tab and doing a full load.
     */
    private val isViewVisible = AtomicBoolean(false)

    /**
     * Makes the body of setupAdapter run only on the first successful init of this instance; later
     * successful loads return early, whatever reloadContent they pass.
     */
    private val isAdapterSet = AtomicBoolean(false)

    /**
     * Built eagerly with the activity; list order defines the page positions 0 to 2 that the
     * adapter, the bottom bar index and getFragmentByPosition all share.
     */
    private val fragments: List<Fragment> = listOf(
        AllThemesFragment.newInstance(),
        AllWallpapersFragment.newInstance(),
        DyProfileFragment.newInstance()
    )

    /**
     * True when the launching intent lacks either extras or data; false only when both are
     * present.
     */
    protected fun canLoadOpenAd() = intent.extras == null || intent.data == null

    protected open fun cancelRewardCallback() {

    }

    open fun startWatch(id: String, callback: (Boolean) -> Unit) {

    }

    protected open fun isRewardVideoLoaded(): Boolean = false
    /**
     * Resolves a theme attribute to a colour through a one-entry TypedArray, which falls back to 0
     * if the attribute holds no colour; recycle returns the array to the framework pool.
     */
    open fun getAttrColor(attr: Int): Int {
        val tintTypedArray = obtainStyledAttributes(intArrayOf(attr))
        val attrColor = tintTypedArray.getColor(0, 0)
        tintTypedArray.recycle()
        return attrColor
    }

    protected open fun isOpenAdShowing(): Boolean = false

    override fun skipOrientation(): Boolean = true

    protected open fun updateStatusColor() {
        // On M and above, tint the status bar with colorPrimary; light themes also get dark status bar icons
        if (SDK_INT >= Build.VERSION_CODES.M) {
            val color = getAttrColor(ThemeR.attr.app_colorPrimary)
            window.statusBarColor = color
            if (!ThemeUtils.isDark) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * Foldables, tablets and restored instances get unspecified orientation, while phones on a
     * fresh start are locked to portrait. The load argument is true on a fresh start, which makes
     * setupAdapter stop after wiring the pager instead of scheduling the delayed header reload.
     */
    override fun onUpdateScreenType(
        screenColumns: Int,
        isFoldable: Boolean, savedInstanceState: Bundle?
    ) {
        super.onUpdateScreenType(screenColumns, isFoldable, savedInstanceState)

        if (isFoldable || isTablet() || savedInstanceState != null) {
            requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED

        } else {
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
        load(savedInstanceState == null)
    }

    /**
     * Masks the night bits of uiMode; used only as the default when no "dark" preference has been
     * stored yet.
     */
    private fun isSystemDark() =
        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /**
     * Acts only when the value changes; commit writes synchronously, so the preference is saved
     * before recreate runs onCreate, which reads it back.
     */
    fun switchTheme(isDark: Boolean) {
        if (ThemeUtils.isDark != isDark) {
            ThemeUtils.isDark = isDark
            applicationContext.getSharedPreferences("UserConfig", MODE_PRIVATE)
                .edit()
                .putBoolean("dark", isDark)
                .commit()
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate and setContentView so the layout is inflated with the
        // chosen style.
        ThemeUtils.isDark = applicationContext.getSharedPreferences("UserConfig", Context.MODE_PRIVATE)
            .getBoolean("dark", isSystemDark())
        setTheme(
            if (ThemeUtils.isDark) ThemeR.style.ThemeCenter_DarkMain
            else ThemeR.style.ThemeCenter_LightMain
        )
        updateThemeMode(ThemeUtils.isDark)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dy_themes)
        // hasInitializedBefore lives in the companion, so it outlives this instance. A fresh
        // launch resets it, while a recreation keeps its value, and animate skips the reveal when
        // it is true.
        if (savedInstanceState == null) {
            hasInitializedBefore = false
        }

        // On a first-time load the progress view covers the content and the bottom bar stays
        // hidden; setupAdapter makes the bar visible.
        if (!hasInitializedBefore) {
            progressBar.visibility = View.VISIBLE
            smoothBottomBar.visibility = View.INVISIBLE
        }

        startTime = SystemClock.elapsedRealtime()
        readWindowListener(savedInstanceState)
        // A theme or wallpaper notification (extras ID, TYPE, FROM) opens its detail.
        val notifiedId = intent.getStringExtra("ID")
        // Runs only on fresh creation, so a restored activity does not reopen the item. TYPE
        // defaults to "theme" and FROM to empty. Campaign "notification" falls into
        // handleReferrer's else branch, which opens the detail screen.
        if (savedInstanceState == null && notifiedId != null) lifecycleScope.launch {
            handleReferrer(this@DynamicThemesActivity, intent.getStringExtra("TYPE") ?: "theme", notifiedId, "notification", intent.getStringExtra("FROM") ?: "")
        }
        // Indices 0 to 3 only change the loading text. An index of 4 or more stops the wait: the
        // progress view is hidden and onLoadCompleted is called, but only if the view is still
        // visible and isOpenAdShowing is false.
        viewModel.errorFallback.observe(this) { errorIndex ->
            if (errorIndex >= 4) {
                if (progressBar.visibility == View.VISIBLE && !isOpenAdShowing()) {
                    progressBar.visibility = View.GONE
                    updateStatusColor()
                    onLoadCompleted(hasInitializedBefore)
                }
            } else {
                textLoadingMessage.text = getString(messages[errorIndex % messages.size])
            }
        }

        // Only true values are handled; a false value leaves the progress view for contentLoaded
        // or the error path to hide.
        viewModel.loadingState.observe(this) { isLoading ->
            if (isLoading) {
                progressBar.visibility = View.VISIBLE
                isViewVisible.set(false)
            }
        }

        // Elevation of 3dp plus translationZ of 6dp, converted to pixels by dip2px, gives the bar
        // a total z of 9dp so it casts a shadow over the pager.
        ViewCompat.setElevation(
            smoothBottomBar,
            applicationContext.dip2px(3F).toFloat()
        )
        ViewCompat.setTranslationZ(
            smoothBottomBar,
            applicationContext.dip2px(6F).toFloat()
        )
    }

    /**
     * Shows the progress view again and resets isViewVisible so the next onLoaded animates. With a
     * network connection, a dialog offers retry, which always calls load(false), or later, which
     * finishes; without one, a non-cancelable dialog's only button finishes the activity.
     */
    fun onLoadEmpty() {
        progressBar.visibility = View.VISIBLE
        isViewVisible.set(false)

        if (isNetworkAvailable()) {
            AlertDialog.Builder(this@DynamicThemesActivity)
                .setMessage(SnakeR.string.msg_theme_load_error)
                .setPositiveButton(SnakeR.string.btn_retry) { _, _ ->
                    lifecycleScope.launch { load(false) }
                }
                .setNegativeButton(SnakeR.string.btn_later) { _, _ ->
                    finish()
                }
                .create().show()
        } else {
            AlertDialog.Builder(this@DynamicThemesActivity)
                .setMessage(SnakeR.string.no_internet)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    finish()
                }
                .create().show()
        }
    }

    /**
     * Passes a callback to viewModel.init. true leads to setupAdapter; false shows the same
     * dialogs as onLoadEmpty, except that retry repeats with the same reloadContent. Retries are
     * launched in lifecycleScope, so they are dropped once the activity is destroyed.
     */
    internal fun load(reloadContent: Boolean) {
        viewModel.init(this@DynamicThemesActivity) { state ->
            println("Init Dynamic=> $state")
            if (state) {
                setupAdapter(reloadContent)
            } else {
                progressBar.visibility = View.VISIBLE
                isViewVisible.set(false)

                if (isNetworkAvailable()) {
                    AlertDialog.Builder(this@DynamicThemesActivity)
                        .setMessage(SnakeR.string.msg_theme_load_error)
                        .setPositiveButton(SnakeR.string.btn_retry) { _, _ ->
                            lifecycleScope.launch { load(reloadContent) }
                        }
                        .setNegativeButton(SnakeR.string.btn_later) { _, _ ->
                            finish()
                        }
                        .create().show()
                } else {
                    AlertDialog.Builder(this@DynamicThemesActivity)
                        .setMessage(SnakeR.string.no_internet)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            finish()
                        }
                        .create().show()
                }
            }
        }
    }

    /**
     * getAndSet returns the previous value, so only the first call after a reset runs animate;
     * repeat calls from fragments or from the delayed header check return here.
     */
    fun onLoaded() {
        if (isViewVisible.getAndSet(true)) return
        animate()
    }

    private fun setupAdapter(reloadContent: Boolean) {
        // Sets the flag before wiring, so an IllegalStateException caught below still blocks any
        // later attempt.
        if (isAdapterSet.getAndSet(true)) return
        val fragmentPagerAdapter = ViewPagerAdapter(supportFragmentManager)
        try {
            this.mViewPager.adapter = fragmentPagerAdapter
            // A limit equal to the page count (3) keeps every page attached, so
            // getFragmentByPosition can find each one by tag.
            this.mViewPager.offscreenPageLimit = fragments.size
            smoothBottomBar.visibility = View.VISIBLE

            mViewPager.addOnPageChangeListener(object :
                ViewPager.SimpleOnPageChangeListener() {
                // Keeps the bar in step with swipes, tells the newly shown fragment it is visible
                // and logs the tab change; if the fragment lookup throws IllegalStateException,
                // the bar still updates.
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    smoothBottomBar.setItemActiveIndex(position)
                    try {
                        val fragment = getFragmentByPosition(position)
                        if (fragment is IFragmentCallback) {
                            fragment.onVisible()
                            Crash.logScreenView(
                                fragment.screenName,
                                "ThemesTabChange",
                                fragment.javaClass
                            )
                        }
                    } catch (ignored: IllegalStateException) {

                    }
                }
            })
            // Returning true accepts the tap; changing currentItem then fires onPageSelected,
            // which updates the bar again.
            smoothBottomBar.setOnItemSelectedListener(object : OnItemSelectedListener {
                override fun onItemSelect(position: Int): Boolean {
                    mViewPager.currentItem = position
                    return true
                }
            })
            this.mViewPager.currentItem = 0
            // On a fresh start the method returns here, so this path never calls onLoaded.
            if (reloadContent) {
                return
            } else {
                // After one second, each fragment is asked to reloadHeader. If none returns true,
                // or every lookup fails, onLoaded reveals the content directly. For example,
                // results false, true, false make result true, so onLoaded is skipped here.
                mViewPager.postDelayed({
                    var result = false
                    for (pos in fragments.indices) {
                        try {
                            val fragment = getFragmentByPosition(pos)
                            if (fragment is IFragmentCallback) {
                                val res = fragment.reloadHeader()
                                if (res && !result) {
                                    result = true
                                }
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }

                    if (!result) {
                        onLoaded()
                    }
                }, 1000L)
            }
        } catch (ne: IllegalStateException) {
            ne.printStackTrace()
        }
    }

    /**
     * All three must hold: a network is available, isPro equals 1, and the tracker has no view
     * recorded for the theme's uuid.
     */
    fun shouldShowWatchButton(theme: DyThemeEntity): Boolean {
        return applicationContext.isNetworkAvailable() &&
                theme.isPro == 1 && !proViewTracker.isViewed(theme.uuid)
    }

    /**
     * On fresh creation, logs the screen view for the first tab, since onPageSelected fires only
     * when the page changes.
     */
    override fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onPostCreate(savedInstanceState, persistentState)
        if (savedInstanceState != null) {
            return
        }
        try {
            val fragment = fragments[0]
            if (fragment is IFragmentCallback) {
                Crash.logScreenView(
                    fragment.screenName,
                    "ThemesTabChange",
                    fragment.javaClass
                )
            }
        } catch (ne: IllegalStateException) {
            ne.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 11 refreshes the current tab through onVisible, then calls contentLoaded to
        // hide the progress view if it is still showing.
        if (requestCode == 11) {
            val position = mViewPager.currentItem
            if (position >= 0) {
                val callback = getFragmentByPosition(position)
                if (callback is IFragmentCallback) {
                    callback.onVisible()
                }
            }

            contentLoaded()
        }
    }

    /**
     * Finishes directly, whatever the fragments' back stack holds.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * A recreated screen skips straight to contentLoaded. Otherwise a circular clip centred on the
     * progress view shrinks from max(width, height) to 0 over 400ms. For a 1080x2160 view the
     * centre is (540, 1080) and the start radius is 2160, beyond the roughly 1207px distance to a
     * corner, so the whole view starts uncovered by the clip.
     */
    fun animate() {
        if (hasInitializedBefore) {
            contentLoaded()
            return
        }
        try {
            // center of the clipping circle
            val cx: Int = progressBar.width / 2
            val cy: Int = progressBar.height / 2
            // radius covering the whole view
            val finalRadius = max(progressBar.width, progressBar.height).toFloat()
            // shrink the view from the full radius down to zero
            val anim =
                ViewAnimationUtils.createCircularReveal(progressBar, cx, cy, finalRadius, 0f)
            anim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                }

                // End and cancel both finish the load unless the activity is going away; any
                // exception while building the animation skips it and calls contentLoaded at once.
                override fun onAnimationEnd(animator: Animator) {
                    if (!isDestroyed && !isFinishing)
                        contentLoaded()
                }

                override fun onAnimationCancel(animator: Animator) {
                    if (!isDestroyed && !isFinishing)
                        contentLoaded()
                }

                override fun onAnimationRepeat(animator: Animator) {
                }
            })
            anim.duration = 400L
            anim.start()
        } catch (e: Exception) {
            e.printStackTrace()
            contentLoaded()
        }
    }

    /**
     * Base version only logs the elapsed time since onCreate; subclasses may override it.
     */
    protected open fun onLoadCompleted(firstTime: Boolean) {
        val elapsedTime = SystemClock.elapsedRealtime() - startTime
        println("Time taken = ${elapsedTime}ms")
    }

    protected open fun contentLoaded() {
        // removeCallback is always evaluated first because of the short-circuit. If it returns
        // false and the progress view is already gone, nothing happens, so hiding and
        // onLoadCompleted do not repeat.
        if (viewModel.removeCallback() || progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
            updateStatusColor()
            Log.e("AA", ":contentLoaded : ${SystemClock.elapsedRealtime() - startTime}ms")
            onLoadCompleted(hasInitializedBefore)
        }
    }

    private fun getFragmentByPosition(position: Int): Fragment? {
        // FragmentPagerAdapter tags its fragments "android:switcher:<viewId>:<position>". The
        // lookup returns null for a page not yet added or for a fragment that does not implement
        // IFragmentCallback.
        val tag = "android:switcher:" + mViewPager.id + ":" + position
        val f = supportFragmentManager.findFragmentByTag(tag)
        if (f != null && f is IFragmentCallback) {
            return f
        }
        return null
    }

    /**
     * Disposes the view model and both repository singletons before the framework teardown.
     */
    override fun onDestroy() {
        println("onDestroyed called")
        viewModel.dispose()
        DyThemeRepository.getInstance().dispose(true)
        DyWallpaperRepository.getInstance().dispose(true)
        super.onDestroy()
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the selected page and caps the others at
     * STARTED. getItem hands out the prebuilt instances, and the adapter calls it only when no
     * fragment with the page's tag exists.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int = fragments.size
    }

    /**
     * When content is already shown, only the current tab is refreshed, and any exception is
     * swallowed; otherwise a full load(false) runs.
     */
    fun reload() {
        if (isViewVisible.get()) {
            try {
                val position = mViewPager.currentItem
                if (position >= 0) {
                    val callback = getFragmentByPosition(position)
                    if (callback is IFragmentCallback) {
                        callback.onVisible()
                    }
                } else {
                    load(false)
                }
            } catch (ignored: Exception) {

            }
        } else {
            load(false)
        }
    }

    companion object {
        /**
         * Companion fields are shared by every instance and outlive recreation.
         */
        var hasInitializedBefore = false
        var skipClearRepository = false

        /**
         * term is matched case-insensitively, and unknown terms do nothing. Campaigns "apply" and
         * "download" fetch the item; other campaigns open its detail screen. When the API service
         * is not initialised, the call is retried once after initAct returns true; if initAct
         * returns false, nothing happens.
         */
        suspend fun handleReferrer(
            activity: FragmentActivity,
            term: String,
            content: String,
            campaign: String,
            source: String = ""
        ) {
            if (ApiService.isInitialized()) {
                when (campaign) {
                    "apply", "download" -> {
                        when (term.lowercase()) {
                            "theme" -> {
                                val themeRepository =
                                    DyThemeRepository.getInstance()
                                val theme =
                                    themeRepository.getItem(activity.applicationContext, content, "")
                                if (theme != null) {
                                    // An item already downloaded under "apply" is applied at once;
                                    // anything else is downloaded first.
                                    if (theme.isDownloaded && campaign == "apply") {
                                        ThemeUtils.applyDIYTheme(activity, theme.packageName)
                                    } else {
                                        themeRepository.download(
                                            activity.applicationContext, theme,
                                            true, { progress ->
                                                Log.e("TAG", "Downloading percent -> $progress %")
                                            }, { isSuccess, _ ->
                                                if (!activity.isDestroyed && !activity.isFinishing) {
                                                    // Launched on the activity's lifecycleScope so the
                                                    // follow-up work is cancelled with the activity.
                                                    activity.lifecycleScope.launch {
                                                        if (campaign == "apply") {
                                                            if (isSuccess) {
                                                                ThemeUtils.applyDIYTheme(
                                                                    activity,
                                                                    theme.packageName
                                                                )
                                                            }
                                                        } else {
                                                            DyThemeDetailActivity.start(
                                                                activity,
                                                                content,
                                                                source
                                                            )
                                                        }
                                                    }
                                                }
                                            })
                                    }
                                }
                            }
                            "wallpaper" -> {
                                val wallpaperRepository =
                                    DyWallpaperRepository.getInstance()
                                val wallpaper =
                                    wallpaperRepository.getItem(activity.applicationContext, content, "")
                                if (wallpaper != null) {
                                    // Same flow as themes, with the wallpaper applied through
                                    // ApplyWallpaper and an empty completion callback.
                                    if (wallpaper.isDownloaded && campaign == "apply") {
                                        ApplyWallpaper.setWallpaper(activity, wallpaper) {

                                        }
                                    } else {
                                        wallpaperRepository.download(
                                            activity.applicationContext, wallpaper,
                                            false, { progress ->
                                                Log.d(
                                                    "TAG",
                                                    "Downloading percent -> $progress %"
                                                )
                                            }, { isSuccess, _ ->
                                                if (isSuccess && !activity.isDestroyed && !activity.isFinishing) {
                                                    activity.lifecycleScope.launch {
                                                        if (campaign == "apply") {
                                                            ApplyWallpaper.setWallpaper(
                                                                activity,
                                                                wallpaper
                                                            ) {

                                                            }
                                                        } else {
                                                            DyWallpaperDetailActivity.start(
                                                                activity,
                                                                content,
                                                                source
                                                            )
                                                        }
                                                    }
                                                }
                                            })
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        when (term.lowercase()) {
                            "theme" -> {
                                // Only theme opens are logged as an event; wallpaper opens go
                                // straight to their detail screen.
                                Crash.logEventTheme("NotificationThemeOpen", "DyThemeDetailActivity", content)
                                DyThemeDetailActivity.start(activity, content, source)
                            }
                            "wallpaper" -> {
                                DyWallpaperDetailActivity.start(activity, content, source)
                            }
                        }
                    }
                }
            } else {
                if (ApiService.initAct(activity)) {
                    handleReferrer(activity, term, content, campaign, source)
                }
            }
        }
    }
}
