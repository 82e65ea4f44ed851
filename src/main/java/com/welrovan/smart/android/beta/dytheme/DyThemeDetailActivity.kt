/*
 * Shows one theme's details: a list whose first row is the theme card, a full-screen pager of
 * preview screens, and a blurred backdrop, built on the base detail screen's like, share, menu and
 * back handling. setViews reads the package name from the intent and passes it to the view model
 * through loadTheme. Once an entity reaches initModel, it is stored as itemModel and the name,
 * like state, pager and backdrop are refreshed from it. Local preview images are read on an IO
 * thread and applied on the main thread only while the activity is alive. The companion's start
 * functions choose between a reset dialog, reloading in place, and launching the details screen.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu

import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.dytheme.adapter.DetailsThemesAdapter
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.utils.deleteDownload
import com.welrovan.smart.android.beta.dytheme.utils.toThemeUrl
import com.welrovan.smart.android.beta.dytheme.vm.DyThemeDetailVM
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.image.BlurBitmapTransform
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils

import java.io.File

open class DyThemeDetailActivity : BaseDetailActivity<DyThemeEntity>() {

    /**
     * Resolved on first access, so it must not be touched before the layout containing
     * vp_themes_detail is set.
     */
    private val mViewPagerFull by lazy {
        findViewById<ViewPager>(R.id.vp_themes_detail)
    }
    private val recyclerAdapter by lazy {
        DetailsThemesAdapter(this)
    }

    override fun initVm() {
        viewModel = ViewModelProvider(this).get(DyThemeDetailVM::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_dytheme_details
    override fun setViews() {
        // The `!!` makes setViews throw if the base class has no list view.
        recyclerView!!.adapter = recyclerAdapter
        val pName = intent.getStringExtra("pName")
        // Without a package name the screen goes straight to error(); the skip_open extra only
        // suppresses the splash hook, and a missing src extra becomes "".
        if (pName != null) {
            if (!intent.hasExtra("skip_open")) {
                showSplash()
            }
            loadTheme(pName, intent.extras?.getString("src", ""))
        } else error()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Can be called again on a live instance by start(), which is why the list is scrolled back to
     * the first row after loading starts; the view model's failure callback routes to error().
     */
    fun loadTheme(pName: String, source: String?) {
        updateProgress(true)
        viewModel.init(
            applicationContext,
            pName, source
        ) {
            error()
        }
        recyclerView!!.smoothScrollToPosition(0)
    }

    override fun getItemType(): TagType {
        return TagType.Theme
    }

    open fun contentLoaded() {
        updateProgress(false)
    }

    /**
     * itemModel and id are set before any view is updated, because later calls such as
     * updateDownloadState and getShareId read them.
     */
    override fun initModel(model: DyThemeEntity?) {
        if (model == null) {
            error()
            return
        }
        itemModel = model
        this.id = model.id
        contentLoaded()
        tvName.text = model.name
        recyclerAdapter.setTheme(model)
        updateLike(model.isLiked)
        updateDownloadState(model)
    }

    override fun getShareId(): String {
        // Uses the uuid when a model is loaded, otherwise the numeric id as text.
        return itemModel?.uuid ?: id.toString()
    }

    override suspend fun onLike(): Boolean {
        // Reports false when no theme is loaded yet or when the repository returns null.
        val tempModel = itemModel ?: return false
        return DyThemeRepository.getInstance().likeItem(applicationContext, tempModel) ?: false
    }

    override fun postLike(result: Boolean) {
        // Row 0 holds the theme card, so only that row is refreshed with the new like state.
        itemModel?.run {
            isLiked = result
            recyclerAdapter.setTheme(this)
            recyclerAdapter.notifyItemChanged(0)
        }
    }

    /**
     * Skipped once the activity is finishing or destroyed; otherwise a new pager adapter is built
     * on every call.
     */
    private fun updateDownloadState(model: DyThemeEntity) {
        if (!isFinishing && !isDestroyed) {
            mViewPagerFull.adapter = getPagerAdapter(model) {
                onHideItemSelected(it)
            }
            mViewPagerFull.adapter?.let {
                // Setting the limit to the page count keeps every preview page alive instead of
                // recreating pages on swipe.
                mViewPagerFull.offscreenPageLimit = it.count
            }
            // The backdrop is the first preview screen, blurred; downloaded themes prefer the
            // locally saved first screen and fall back to the remote first screen when none is
            // stored.
            if (model.screens.isNotEmpty()) {
                val requestOptions = RequestOptions()
                    .transform(BlurBitmapTransform(applicationContext))
                if (model.isDownloaded) {
                    AppExecutors.executeOnIoThread {
                        val screens: List<String> = DyLocalPrefRepository.loadPreviewThemeScreensIO(
                            applicationContext,
                            model.packageName
                        )
                        AppExecutors.executeOnMainThread {
                            // Re-checked on the main thread because the activity may have finished
                            // while the IO read ran.
                            if (!isFinishing && !isDestroyed) {
                                if (screens.isNotEmpty()) {
                                    Glide.with(this)
                                        .load(File(screens[0]))
                                        .apply(requestOptions)
                                        .into(imageBlur!!)
                                } else {
                                    Glide.with(this)
                                        .load(model.screens[0].toThemeUrl())
                                        .apply(requestOptions)
                                        .into(imageBlur!!)
                                }
                            }
                        }
                    }
                } else
                    Glide.with(this)
                        .load(model.screens[0].toThemeUrl())
                        .apply(requestOptions)
                        .into(imageBlur!!)
            }
        }
    }

    /**
     * Marks the model downloaded and rebuilds pager and backdrop so they switch to local images.
     */
    override fun downloaded(model: DyThemeEntity) {
        model.isDownloaded = true
        updateDownloadState(model)
    }

    override fun isApplied() = recyclerAdapter.isApplied

    /**
     * Deletes the local files, clears the flag and refreshes the views; if the deleted package is
     * the current icon pack, the adapter resets to the default theme and a reset broadcast is
     * sent. The delete broadcast, carrying the uuid, is sent in both cases.
     */
    override fun requestDelete() {
        itemModel?.let {
            it.deleteDownload(applicationContext)
            it.isDownloaded = false
            updateDownloadState(it)
            recyclerAdapter.setTheme(it)
            if (DyLocalPrefRepository.getIconPack(applicationContext) ==
                it.packageName) {
                // When resetToDefaultTheme returns false, row 0 is refreshed here so the card
                // still drops its downloaded state.
                if (!recyclerAdapter.resetToDefaultTheme())
                    recyclerAdapter.notifyItemChanged(0)
                // LocalBroadcastManager delivers only to receivers registered in this process.
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                    Intent("com.dy.theme.action.ACTION_RESET_LAUNCHER").setPackage(applicationContext.packageName)
                )
            } else
                recyclerAdapter.notifyItemChanged(0)
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                Intent("com.dy.theme.action.ACTION_THEME_DELETE").putExtra(
                    "extra_id", it.uuid
                ).setPackage(applicationContext.packageName)
            )
        }
    }

    override fun onLikeTap(v: View) {
        // A tap on an already-liked theme is ignored, so liking cannot be undone from this screen.
        if (itemModel?.isLiked == true) return
        super.onLikeTap(v)
    }

    override fun getItemTitle(): String {
        return itemModel?.name ?: ""
    }

    /**
     * Stops list auto-scroll, animates the pager to the tapped screen and enters full-screen mode;
     * onHideItemSelected reverses this.
     */
    fun onItemSelected(item: Int) {
        disableAutoScroll()
        mViewPagerFull.setCurrentItem(item, true)
        fullView!!.visibility = View.VISIBLE
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * Moves the list to the page last shown in the pager, then leaves full screen.
     */
    private fun onHideItemSelected(position: Int) {
        recyclerAdapter.setPosition(position)
        fullView!!.visibility = View.INVISIBLE
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Returns at once with the remote screen list; for downloaded themes the local screens are
     * read on an IO thread and replace the list later, and only when that read returns at least
     * one screen.
     */
    fun getPagerAdapter(themePojo: DyThemeEntity, onTap: (position: Int) -> Unit): PromoPager {
        val pager = PromoPager(
            this,
            themePojo.screens.toMutableList(), false, onTap
        )
        if (themePojo.isDownloaded) {
            AppExecutors.executeOnIoThread {
                val screens: List<String> = DyLocalPrefRepository.loadPreviewThemeScreens(
                    applicationContext,
                    themePojo.packageName
                )
                if (screens.isNotEmpty()) {
                    AppExecutors.executeOnMainThread {
                        if (!isFinishing && !isDestroyed) {
                            pager.update(true, screens)
                        }
                    }
                }
            }
        }
        return pager
    }

    /**
     * Back first closes the full-screen preview, keeping its current page, and finishes the
     * activity only when no preview is open.
     */
    override fun exitOnBackPressed() {
        if (fullView!!.visibility == View.VISIBLE) {
            onHideItemSelected(mViewPagerFull.currentItem)
            return
        }
        finish()
    }

    /**
     * Delete is offered only for downloaded themes; a missing model counts as not downloaded.
     */
    override fun prepareMenu(menu: PopupMenu): Boolean {
        val item = menu.menu.findItem(R.id.delete)
        item.isVisible = itemModel?.isDownloaded ?: false
        return false
    }

    private fun disableAutoScroll() {
        recyclerAdapter.disable()
    }

    /**
     * Empty hook for subclasses, called from setViews unless the intent carries skip_open.
     */
    open fun showSplash() {

    }

    companion object {
        /**
         * Confirms a return to the system theme; the negative button has no listener, so it only
         * dismisses the dialog.
         */
        private fun showSystemAlertDefault(ac: Activity) {
            AlertDialog.Builder(ac)
                .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.reset_system_theme_title)
                .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.reset_theme_message_no)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_yes) { _: DialogInterface?, _: Int ->
                    ThemeUtils.applyTheme(
                        ac,
                        "system_theme"
                    )
                }
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_no, null)
                .create().show()
        }

        /**
         * Confirms a return to the app's own default theme by applying its package name.
         */
        private fun showAlertDefault(ac: Activity) {
            AlertDialog.Builder(ac)
                .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.reset_theme_title)
                .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.reset_theme_message)
                .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_yes) { _: DialogInterface?, _: Int ->
                    ThemeUtils.applyTheme(
                        ac,
                        "com.welrovan.smart.android.beta"
                    )
                }
                .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_no, null)
                .create().show()
        }

        /**
         * Opening the app's own package shows the reset dialog instead of a details page; inside a
         * detail screen the theme reloads in place, otherwise the details activity is started by
         * class name with request code 11.
         */
        fun start(activity: Activity, packageName: String, source: String) {
            if (packageName == activity.packageName)
                showAlertDefault(activity)
            else {
                if (activity is DyThemeDetailActivity) {
                    activity.loadTheme(packageName, source)
                    return
                }
                activity.startActivityForResult(
                    Intent()
                        .setComponent(
                            ComponentName(
                                activity,
                                "com.welrovan.smart.android.beta.settings.ui.ThemeDetailsActivity"
                            )
                        )
                        .putExtra("pName", packageName)
                        .putExtra(
                            "src", source
                        ), 11
                )
            }
        }

        /**
         * A negative theme id is handled as the system theme and shows the system reset dialog
         * before any package comparison.
         */
        fun start(activity: Activity, theme: DyThemeEntity) {
            if (theme.id < 0)
                showSystemAlertDefault(activity)
            else
                if (theme.packageName == activity.packageName)
                    showAlertDefault(activity)
                else {
                    when {
                        activity is DynamicThemesActivity -> {
                            // When a watch button applies, the details screen opens only if the
                            // watch callback reports true, and then with skip_open so no splash is
                            // shown. The function returns either way, so a false result opens
                            // nothing.
                            if (activity.shouldShowWatchButton(theme)) {
                                activity.startWatch(theme.uuid) {
                                    if (it) {
                                        activity.startActivityForResult(
                                            Intent()
                                                .setComponent(
                                                    ComponentName(
                                                        activity,
                                                        "com.welrovan.smart.android.beta.settings.ui.ThemeDetailsActivity"
                                                    )
                                                )
                                                .putExtra("skip_open", true)
                                                .putExtra("pName", theme.packageName)
                                                .putExtra(
                                                    "src", ""
                                                ), 11
                                        )
                                    }
                                }
                                return
                            }
                        }
                        activity is DyThemeDetailActivity -> {
                            activity.loadTheme(theme.packageName, "")
                            return
                        }
                        else -> {}
                    }
                    // Reached for any other activity, and for DynamicThemesActivity when no watch
                    // button is needed.
                    activity.startActivityForResult(
                        Intent()
                            .setComponent(
                                ComponentName(
                                    activity,
                                    "com.welrovan.smart.android.beta.settings.ui.ThemeDetailsActivity"
                                )
                            )
                            .putExtra("pName", theme.packageName)
                            .putExtra("src", ""),
                        11
                    )
                }
        }
    }
}
