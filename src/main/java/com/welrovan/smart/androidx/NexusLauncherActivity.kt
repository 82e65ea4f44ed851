/*
 * Extends the base launcher activity with theme loading, a left custom-content page, drawer and
 * desktop effect pickers, an options menu, search entry points, boost results and flashlight
 * control. onCreate sends first launches, and devices below API 33 that lack storage read
 * permission, to a splash activity. It then calls load, which waits for the theme pack before
 * onReadyState registers a local broadcast receiver and sets up the effects list. The receiver
 * holds only a weak reference to the activity; it toggles the flashlight, resets the left-page web
 * view, returns to the default icon pack, or refreshes blurred backgrounds. Shared flags in
 * SharedValues and the companion's wallpaperLoadingPending are read in onResume, which may restart
 * the process or redraw icons. Menu clicks made in OPTION_MENU state first animate back to NORMAL
 * and run their action only after that animation succeeds.
 */
package com.welrovan.smart.androidx

import android.app.Activity
import android.app.WallpaperColors
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DragSource
import com.android.launcher3.DropTarget
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Workspace
import com.android.launcher3.allapps.LauncherAllAppsContainerView
import com.android.launcher3.anim.AnimatorListeners
import com.android.launcher3.config.FeatureFlags
import com.android.launcher3.folder.Folder
import com.android.launcher3.folder.FolderIcon
import com.android.launcher3.model.ModelDelegate
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.util.TouchController
import com.android.launcher3.views.OptionsPopupView
import com.android.launcher3.widget.picker.WidgetsFullSheet
import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.config.HomeUtils
import com.welrovan.smart.android.beta.screenlock.ScreenRecieverService
import com.welrovan.smart.android.beta.search.utils.FlashlightController
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LauncherAction
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask
import com.welrovan.smart.android.beta.theme.blur.ImageUtils
import com.welrovan.smart.android.beta.utils.ConsentHelper
import com.welrovan.smart.android.beta.utils.PermissionUtils
import com.welrovan.smart.android.beta.utils.Tool
import com.welrovan.smart.android.beta.weather.WeatherActivity
import com.welrovan.smart.android.beta.widget.ContentLeftPage
import com.welrovan.smart.android.beta.widget.IContentLeftPage
import com.welrovan.smart.android.beta.wizard.CleanWizard
import com.welrovan.smart.android.beta.wizard.CustomToast
import com.welrovan.smart.android.beta.wizard.DialogUtils
import com.welrovan.smart.android.beta.wizard.WelcomeWizard
import com.welrovan.smart.androidx.apps.AppsPagedView
import com.welrovan.smart.androidx.callbacks.CustomContentCallbacks
import com.welrovan.smart.androidx.qsb.AllAppsFakeQsbLayout
import com.welrovan.smart.androidx.search.ActivitySearchContainerView
import com.welrovan.smart.androidx.search.LauncherSearchContainerView
import com.welrovan.smart.androidx.state.OptionStateHandler
import com.welrovan.smart.androidx.state.SearchTransitionController
import com.welrovan.smart.androidx.themepack.CustomIconUtils
import com.welrovan.smart.androidx.themepack.ThemeFactory
import com.welrovan.smart.androidx.themepack.ThemePack
import com.welrovan.smart.androidx.touch.GestureSwipeController
import com.welrovan.smart.androidx.utils.AddFolderItemsTask
import com.welrovan.smart.androidx.view.BackgroundView
import com.welrovan.smart.androidx.view.MenuOverviewLayout
import com.welrovan.smart.androidx.widget.BoosterView

import java.lang.ref.WeakReference

/**
 * Super activity for adding all the features.
 */
abstract class NexusLauncherActivity : Launcher(), LauncherAction.LauncherGestureCallback {

    /**
     * Action names and process-wide state shared by the receiver and every instance of this
     * activity.
     */
    companion object {
        /**
         * Both actions are registered in onReadyState. ACTION_FLASH_LIGHT is also compared with
         * the "action" extra of launch intents in handleFlashHandle.
         */
        const val ACTION_RESET_WEBVIEW: String = "com.welrovan.smart.android.ACTION_WEBVIEW_UPDATED"
        const val ACTION_FLASH_LIGHT: String = "com.welrovan.smart.android.action.FLASH_LIGHT"

        /**
         * Raised when a wallpaper change cannot be applied at once, because a blur is still
         * running or no live activity exists. onResume clears it and redraws the background and
         * scrim bitmaps.
         */
        var wallpaperLoadingPending: Boolean = false

        /**
         * Registration with LocalBroadcastManager keeps this receiver alive, so it holds the
         * activity only weakly. Every branch reads launcherRef.get() and does nothing when the
         * activity is gone.
         */
        private class ThemeRestartReceiver(var launcherRef: WeakReference<NexusLauncherActivity>) :
            BroadcastReceiver() {

            /**
             * The actions are checked in order. The web view and icon-reset branches return early.
             * The flashlight branch falls through, but later checks compare the same action, so
             * none of them match it.
             */
            override fun onReceive(context: Context, intent: Intent) {
                // toggle the flashlight
                if (intent.action == ACTION_FLASH_LIGHT) {
                    try {
                        // A missing "state" extra reads as false, so such a broadcast turns the
                        // flashlight off.
                        val state = intent.getBooleanExtra("state", false)
                        launcherRef.get()?.updateFlashLight(state)
                    } catch (e: Exception) {
                    }
                }

                // reset the left page webview
                if (intent.action == ACTION_RESET_WEBVIEW) {
                    try {
                        launcherRef.get()?.leftPage?.resetWebView()
                    } catch (e: Exception) { }
                    return
                }

                // reset the app icons
                if (intent.action == "com.dy.theme.action.ACTION_RESET_LAUNCHER") {
                    // fall back to the default icon pack
                    AppSettings.get(context).iconPack = "com.welrovan.smart.android.beta"
                    // This flag makes the next onResume or onNewIntent call restart(), which
                    // relaunches the activity and kills the process.
                    SharedValues.mShouldRestart = true

                    try {
                        val launcher = launcherRef.get()
                        if (launcher != null) {
                            // The paged app list and drawer header are rebuilt on the main thread,
                            // before the icon pack has been applied.
                            AppExecutors.executeOnMainThread {
                                launcher.appsView?.pagedView?.resetAppList(true)
                                launcher.appsView?.updateHeader()
                            }
                        }

                        // The callback sets the restart flag a second time. If a resume consumed
                        // the first flag before the pack finished applying, a restart still
                        // follows.
                        CustomIconUtils.applyIconPackAsync(context) {
                            SharedValues.mShouldRestart = true
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }

                if (intent.action != null) {
                    if (intent.action == "com.welrovan.smart.android.beta.action.ACTION_THEME_WALLPAPER_CHANGED") {
                        // The flag is raised first so that, when the activity reference is gone,
                        // the refresh waits for the next onResume. With a live activity it is
                        // cleared at once and the bitmaps are redrawn here.
                        wallpaperLoadingPending = true
                        // Refresh blur of background and scrimview
                        val launcher = launcherRef.get() ?: return
                        wallpaperLoadingPending = false
                        launcher.background?.updateBitmap()
                        launcher.scrimView?.updateBitmap()
                    }
                }
            }
        }
    }

    /**
     * Created lazily, so the receiver and its weak reference are built on first use, in
     * onReadyState or onDestroy.
     */
    private val themeRestart: ThemeRestartReceiver by lazy { ThemeRestartReceiver(WeakReference(this)) }
    /**
     * Adapter of the effects RecyclerView. Its setDrawerMode switches between drawer and desktop
     * effects and returns the position to scroll to.
     */
    private val mEffectAdapter: EffectAdapter by lazy { EffectAdapter(this) }
    /**
     * Receives every launched item through addToLog and supplies recentApps to getRecentAppsList.
     */
    private val appPredictor: AppPredictor by lazy { AppPredictor(this) }
    /**
     * Read from ThemeFactory in load, and read again once a reload completes.
     */
    var currentThemePack: ThemePack? = null
    /**
     * Found in setupViews. Only subclasses may replace it.
     */
    var searchView: ActivitySearchContainerView<Launcher>? = null
        protected set
    /**
     * The page returned by the workspace when custom content is added. It stays null while the
     * left page is disabled in settings.
     */
    private var leftPage: IContentLeftPage? = null
    private val flashlightController: FlashlightController by lazy { FlashlightController(this) }
    /**
     * True once onCreate has redirected to the splash activity. onReadyState, onResume,
     * onNewIntent and back handling then do nothing of their own.
     */
    private var isSkip: Boolean = false
    private var mAllAppsButton: View? = null
    private var boosterContainer: View? = null
    /**
     * Counter for onBoostCompleted. Starting at 2 lets the first boost with a network connection
     * show the full result.
     */
    private var boostAd: Int = 2


    /**
     * Read by LauncherAction through the gesture callback.
     */
    override fun shouldSkip(): Boolean {
        return isSkip;
    }

    /**
     * A gestureHomeAction of 0 means no action is bound to a home tap.
     */
    override fun handleHomeTap() {
        if (AppSettings.get().gestureHomeAction != 0) {
            LauncherAction.onAction(AppSettings.get().gestureHomeAction, this)
        }
    }

    /**
     * The app's swipe controller is placed ahead of the base launcher's controllers in the
     * returned array.
     */
    override fun createTouchControllers(): Array<TouchController> {
        return arrayOf<TouchController>(GestureSwipeController(this)) + super.createTouchControllers()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        // Redirect when this is the first launch, or when API is below 33 and
        // READ_EXTERNAL_STORAGE is not granted. From API 33 on, the permission is not checked.
        if (AppSettings.get(applicationContext).isAppFirstLaunch ||
            (Build.VERSION.SDK_INT < 33 && !PermissionUtils.hasPermission(
                this,
                "android.permission.READ_EXTERNAL_STORAGE"
            ))) {

            isSkip = true

            // if app is first launch or permission is not granted
            // we should go to the splash activity to do proper loading and initing
            val newIntent = Intent(this, splashActivity)
            // The splash screen replaces the launcher without a transition animation.
            newIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(newIntent)

            // finishAffinity closes this task's activities. super.onCreate and load still run, but
            // onReadyState returns early because isSkip is true.
            finishAffinity()
        }

        // load runs after the base onCreate, so the launcher layout exists when onReadyState looks
        // up its views.
        super.onCreate(savedInstanceState)
        load(savedInstanceState)
    }

    private fun load(savedInstanceState: Bundle?) {
        // A non-null theme whose shouldLoad() is false is used as it is. A null theme, or one that
        // needs loading, goes through ThemeFactory.reload.
        currentThemePack = ThemeFactory.get(applicationContext).theme
        // A theme that reports it does not need loading skips the reload.
        if (currentThemePack != null && !currentThemePack!!.shouldLoad()) {
            isThemeLoading = false
            onReadyState(savedInstanceState)
            return
        }

        // Stays true until the reload callback runs.
        isThemeLoading = true

        // if we still not have any idea for icon pack
        // lets set it to default one
        val iconPack = AppSettings.get().iconPack
        // An empty icon-pack setting is replaced with this app's own package name before the theme
        // reloads.
        if (iconPack.isEmpty()) {
            AppSettings.get().iconPack = packageName
        }

        // The reload callback refreshes the model and the theme pack. It then hands onReadyState
        // to runOnUiThread, because that method touches views and registers a receiver.
        ThemeFactory.get(applicationContext).reload {
            // icons bound before the theme had loaded are drawn again
            model?.forceReload()
            isThemeLoading = false
            currentThemePack = ThemeFactory.get(applicationContext).theme
            runOnUiThread { onReadyState(savedInstanceState) }
        }
    }

    /**
     * Runs once the theme is ready. It starts the lock-screen service when enabled, subscribes to
     * the four local actions, applies a flashlight request from the launching intent and prepares
     * the effects list.
     */
    fun onReadyState(savedInstanceState: Bundle?) {

        if (isSkip) return

        if (LockSetting.get().isLockScreenEnable) {
            // Lock screen is enable
            ScreenRecieverService.startService(applicationContext)
        }

        // Each action here matches one branch of ThemeRestartReceiver.
        val filter = IntentFilter()
        filter.addAction("com.welrovan.smart.android.beta.action.ACTION_THEME_WALLPAPER_CHANGED")
        filter.addAction("com.dy.theme.action.ACTION_RESET_LAUNCHER")
        filter.addAction(ACTION_RESET_WEBVIEW)
        filter.addAction(ACTION_FLASH_LIGHT)
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            themeRestart,
            filter
        )

        handleFlashHandle(intent)
        initEffectLayout()

    }

    /**
     * While ImageUtils is still blurring the wallpaper, the change is only marked pending, and
     * onResume redraws it later.
     */
    override fun onWallpaperColorsChanged(wallpaperColors: WallpaperColors?) {
        if (ImageUtils.isWallpaperBlurInProgress) {
            wallpaperLoadingPending = true
            return
        }


        // Passing WallpaperColors to the views is limited to API 27 (O_MR1) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Refresh blur of background and scrimview
            background?.onWallpaperColorsChanged(wallpaperColors)
            scrimView?.onWallpaperColorsChanged(wallpaperColors)
        }
    }

    override fun setupViews() {
        super.setupViews()

        // The search transition controller and the option state handler are each built here and
        // given their view from the layout. The options view is then made visible.
        mSearchTransitionController = SearchTransitionController(this)
        searchView = findViewById(R.id.search_view)
        mSearchTransitionController.setupViews(searchView)

        mOptionStateHandler = OptionStateHandler(this)
        val optionsView = findViewById<MenuOverviewLayout>(R.id.option_view)
        mOptionStateHandler.setupView(optionsView)
        optionsView.visibility = View.VISIBLE

        // The theme button is optional in the layout. When it is present, it opens themes with the
        // source label "AppDrawer".
        val buttonTheme = findViewById<View>(R.id.search_theme)
        if (buttonTheme != null) {
            buttonTheme.setOnClickListener { startThemesActivity("AppDrawer") }
        }
    }

    /**
     * Drawer suggestions refresh at once. The search UI is rebuilt 800 ms later through a post on
     * the search view.
     */
    override fun updateSearchQuery(vararg packages: String) {
        appsView.updateSuggestions()
        searchView?.postDelayed({ searchView?.resetBuildUI() }, 800)
    }

    /**
     * Maps the predictor's recent entries to AppInfo from the drawer's app store, keeping
     * predictor order. Entries missing from the store and repeats are dropped. The list is empty
     * when appsView or its store is null.
     */
    fun getRecentAppsList(): List<AppInfo> {
        val appsList = mutableListOf<AppInfo>()
        if (appsView != null) {
            if (appsView.appsStore != null) {
                val appsStore = appsView.appsStore
                val recentApps = appPredictor.recentApps
                for (recentApp in recentApps) {
                    val info: AppInfo? = appsStore.getApp(recentApp)
                    if (info != null) {
                        if (!appsList.contains(info)) {
                            appsList.add(info)
                        }
                    }
                }
            }
        }
        return appsList
    }

    /**
     * The scrim follows the drawer's open progress.
     */
    override fun onAllAppsTransition(progress: Float) {
        scrimView.setProgress(progress)
    }

    /**
     * Looked up on each call. It is null when the layout has no blur background view.
     */
    override fun getBackground(): BackgroundView? {
        return findViewById(R.id.background_blur_view)
    }

    /**
     * Switches the adapter to drawer effects, scrolls the list to the returned position and puts
     * the drawer into overview mode.
     */
    fun openDrawerEffect() {
        Crash.logScreenView(Crash.Screens.AppDrawerEffect, "AppDrawerMenu", AppsPagedView::class.java)
        val position = mEffectAdapter.setDrawerMode(true)
        val recyclerViewEffects = findViewById<RecyclerView>(R.id.recycler_view_effects)
        recyclerViewEffects.smoothScrollToPosition(position)
        appsView.enterOverviewMode()
    }

    fun exitEffect() {
        mEffectAdapter.removeAnimate()
    }

    /**
     * Works only from NORMAL, with no state switch under way and the left page not shown. It then
     * shows desktop effects by entering EDIT_MODE.
     */
    private fun openDesktopEffect() {
        if (isInState(LauncherState.NORMAL) &&
            !workspace.isSwitchingState && !workspace.isOnOrMovingToCustomContent) {
            val position = mEffectAdapter.setDrawerMode(false)
            val recyclerViewEffects = findViewById<RecyclerView>(R.id.recycler_view_effects)
            recyclerViewEffects.smoothScrollToPosition(position)
            stateManager?.goToState(LauncherState.EDIT_MODE)
            Crash.logScreenView(Crash.Screens.DesktopEffect, "MenuScreen", Workspace::class.java)
        }
    }

    /**
     * Whether a left page exists depends only on the setting.
     */
    private fun hasCustomContentToLeft(): Boolean {
        return AppSettings.get().isShowLeftPage
    }

    /**
     * The custom page is added after the base class has bound the ordered screens, and only when
     * the setting allows it.
     */
    override fun bindScreens(orderedScreenIds: com.android.launcher3.util.IntArray) {
        super.bindScreens(orderedScreenIds)
        if (hasCustomContentToLeft()) {
            populateCustomContentContainer()
        }
    }

    /**
     * Creates the container, then adds a page whose callbacks drive the blur background. It is set
     * to 1 when the page shows, 0 when it hides, and to the scroll progress while in NORMAL.
     */
    private fun populateCustomContentContainer() {
        workspace.createCustomContentContainer()

        val callbacks = object : CustomContentCallbacks {
            override fun onShow(fromResume: Boolean) {
                Crash.logScreenView(Crash.Screens.LeftPage, "Desktop", ContentLeftPage::class.java)
                leftPage?.onShow()
                background?.setProgress(1f)
            }

            override fun onHide() {
                leftPage?.resetScroll()
                leftPage?.onHide()
                background?.setProgress(0f)
            }

            override fun onScrollProgressChanged(progress: Float) {
                if (isInState(LauncherState.NORMAL)) {
                    background?.setProgress(progress)
                }
            }

            // Swiping away from the left page is blocked while it reports a game playing. With no
            // left page, scrolling is allowed.
            override fun isScrollingAllowed(): Boolean {
                return !(leftPage?.isGamePlaying() ?: false)
            }
        }

        addToCustomContentPage(callbacks, "custom")
    }

    private fun addToCustomContentPage(callbacks: CustomContentCallbacks, description: String) {
        // The workspace creates the page and returns it. onCreate then binds it to this activity.
        leftPage = workspace.addToCustomContentPage(callbacks, description)
        leftPage?.onCreate(this)
    }

    /**
     * Every item reported to the log is recorded as recent, whatever the view.
     */
    override fun addToLog(v: View?, info: ItemInfo?) {
        appPredictor.addToRecent(info)
    }

    /**
     * Search permission results go to the search view. For request code 985, once fine location is
     * granted, the weather is marked changed, an update is broadcast locally and WeatherActivity
     * opens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        if (requestCode == PermissionUtils.REQUEST_SEARCH) {
            if (searchView != null) {
                searchView?.onRequestPermissionsResultHandle()
            }
        } else if (requestCode == 985 && PermissionUtils.hasPermission(applicationContext,
                "android.permission.ACCESS_FINE_LOCATION")) {
            WeatherActivity.isWeatherChanged = true
            LocalBroadcastManager.getInstance(applicationContext)
                .sendBroadcast(Intent("com.welrovan.smart.android.beta.action.UPDATE_WEATHER").setPackage(packageName))
            startSafeActivity(Intent(this, WeatherActivity::class.java))
        }
    }

    /**
     * Order matters here. A redirected or restarting launch stops before any view work. After that
     * come drawer style, grid update, pending wallpaper, the ON_RESUME broadcast, notification
     * dots, the rate dialog and the welcome notification.
     */
    override fun onResume() {
        super.onResume()

        if (isSkip) return

        // restart() has already finished the activity when this returns true.
        if (shouldRestart()) return


        // The drawer takes the style saved in the settings (pager by default), at start and back from them.
        changeDrawerStyle(AppSettings.get().drawerStyle == AppSettings.DrawerType.Pager)

        // A new icon size from the settings: home's icons are drawn again at it.
        if (SharedValues.mShouldUpdateGrid) {
            // The flag is cleared before the work, so a later resume does not redraw again without
            // a new settings change.
            SharedValues.mShouldUpdateGrid = false
            // Walks every view under the drag layer, so workspace, hotseat and open folders all
            // get icons at the new size.
            resizeIcons(dragLayer)
            appsView?.updateSuggestions()
            appsView?.pagedView?.resetAppList(false)
        }

        if (wallpaperLoadingPending) {
            wallpaperLoadingPending = false
            background?.updateBitmap()
            scrimView?.updateBitmap()
        }

        LocalBroadcastManager.getInstance(applicationContext)
            .sendBroadcast(Intent("com.welrovan.smart.android.beta.action.ON_RESUME"))


        // Notification dots are refreshed only for keys whose package is this app's own package.
        workspace?.updateNotificationDots { key ->
            key.mPackageName == packageName
        }


        // A non-null package from DialogUtils means a theme is due for a rating prompt.
        val rateThemePackage = DialogUtils.getRateThemePackage(this)
        if (rateThemePackage != null) {
            DialogUtils.showThemeRateDialog(this, rateThemePackage)
            Crash.logScreenView(Crash.Screens.ThemeRateDialog, "AppDrawerMenu", Launcher::class.java)
        }

        AllAppsFakeQsbLayout.dismissOptions()
        WelcomeWizard.showNotification(this, activityClass)
    }

    /**
     * Redirected launches go straight to the base class. Otherwise a pending restart wins, then a
     * "setDefault" extra opens the home chooser. After the flashlight request, a home press leaves
     * edit mode or the left page and returns early; otherwise options are dismissed and the base
     * class handles it.
     */
    override fun onNewIntent(intent: Intent) {
        if (shouldSkip()) {
            super.onNewIntent(intent)
            return
        }
        if (shouldRestart()) return

        if (intent.hasExtra("setDefault")) {
            showHomeChooser()
            return
        }

        handleFlashHandle(intent)

        // Leave edit mode
        if (isInState(LauncherState.EDIT_MODE)) {
            // go to normal state
            stateManager?.goToState(LauncherState.NORMAL)
            return
        }

        // exit the drawer overview, if it's opened
        if (appsView != null && appsView.isInOverviewMode) {
            appsView.exitOverviewMode(false)
        }

        // Move to workspace
        if (isInState(LauncherState.NORMAL) &&
            workspace != null && workspace.isOnOrMovingToCustomContent) {
            workspace?.moveToDefaultScreen()
            return
        }

        AllAppsFakeQsbLayout.dismissOptions()

        super.onNewIntent(intent)
    }

    /**
     * Recursive walk. Each BubbleTextView passes its top drawable (index 1 of left, top, right,
     * bottom) back through setIcon, and icons without a top drawable are left as they are.
     */
    private fun resizeIcons(view: View) {
        if (view is BubbleTextView) view.compoundDrawables[1]?.let { view.setIcon(it) }
        if (view is ViewGroup) for (i in 0 until view.childCount) resizeIcons(view.getChildAt(i))
    }

    /**
     * The chooser targets this launcher's own activity class.
     */
    private fun showHomeChooser() {
        // Avoid showing the dialog if the default is already configured.
        if (!HomeUtils.isDefaultSet(this)) {
            HomeUtils.selectHome(this, activityClass, ComponentName(
                this,
                activityClass
            ))
        }
    }

    /**
     * Returns true after starting a restart, so callers stop their own handling.
     */
    private fun shouldRestart(): Boolean {
        if (SharedValues.mShouldRestart) {
            restart()
            return true
        }
        return false
    }

    /**
     * The flag is cleared, the activity finishes and the same intent is started before the process
     * is killed. The new launch then runs in a fresh process where all static state starts over.
     */
    private fun restart() {
        try {
            SharedValues.mShouldRestart = false
            workspace?.resetTouchState()
            // The launcher is started again before this process is killed.
            finish()
            startActivity(intent)
            Process.killProcess(Process.myPid())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun activity(): Activity {
        return this
    }

    /**
     * The result comes back to onActivityResult with the given request code. A failure to open
     * settings is ignored.
     */
    override fun onNotificationAccess(requestCode: Int) {
        // Go to the notification settings
        try {
            val intent = PermissionUtils.getIntentForNotificationAccess(this)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
        }
    }

    /**
     * True in any state other than NORMAL, and also in NORMAL while the drawer is in overview, the
     * left page is shown or reached, or the workspace is switching state.
     */
    override fun isInOverviewMode(): Boolean {
        return !isInState(LauncherState.NORMAL) ||
                ((appsView != null && appsView.isInOverviewMode) ||
                        (workspace != null && workspace.isOnOrMovingToCustomContent) ||
                        (workspace != null && workspace.isSwitchingState))
    }

    /**
     * Only sends ACTION_BOOST within this process. Whatever receives it performs the boost, and
     * the result later arrives through onBoostCompleted.
     */
    override fun boost(source: String?) {
        // Track
        Crash.logScreenView(Crash.Screens.Boost, source ?: "unknown", Launcher::class.java)
        // Start Boost
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(BoosterView.ACTION_BOOST))
    }

    override fun startSettings() {
        // Track
        Crash.logScreenView(Crash.Screens.SystemSettings, "MenuScreen", Launcher::class.java)
        // Start Settings
        startSafeActivity(Intent(Settings.ACTION_SETTINGS))
    }

    /**
     * Order of checks: drawer overview closes first, then edit mode returns to NORMAL, then the
     * left page returns to the default screen. Anything else goes to the base class.
     */
    override fun handleBackPressed() {
        // Do not handle if we are not in proper state
        if (shouldSkip() || stateManager == null) return

        if (isInState(LauncherState.ALL_APPS) && appsView != null && appsView.isInOverviewMode) {
            appsView?.exitOverviewMode(true)
            return
        }

        // Move to workspace
        if (isInState(LauncherState.EDIT_MODE)) {
            // go to normal state
            stateManager?.goToState(LauncherState.NORMAL)
            return
        } else if (isInState(LauncherState.NORMAL) &&
            workspace != null && workspace.isOnOrMovingToCustomContent) {
            workspace?.moveToDefaultScreen()
            return
        }

        super.handleBackPressed()
    }

    override fun onClickAllAppsButton(v: View) {
        // The drawer opens only from NORMAL, once the model has loaded and the workspace is not
        // loading.
        if (!isInState(LauncherState.NORMAL) || !ModelDelegate.modelLoaded || isWorkspaceLoading()) {
            return
        }
        if (workspace == null || !workspace.canTouchIcons()) {
            // Don't respond to shortcut click while in the middle of handling the end of another
            return
        }

        // Dismiss any open floating views.
        AbstractFloatingView.closeAllOpenViews(this)

        Crash.logScreenView(Crash.Screens.AllAppsButton, "AllApps", Launcher::class.java)

        if (stateManager != null) {
            // Goes to ALL_APPS with animation.
            stateManager.goToState(LauncherState.ALL_APPS, true)
        }
    }

    /**
     * Search opens this way only from the app drawer.
     */
    override fun openSearchFromDrawer(view: View?) {
        if (isInState(LauncherState.ALL_APPS)) {
            stateManager?.goToState(LauncherState.SEARCH)
            Crash.logScreenView(Crash.Screens.Search, "AppDrawerMenu", LauncherSearchContainerView::class.java)
        }
    }

    /**
     * Subclasses name the notification listener service they use.
     */
    abstract fun getNotificationClass(): Class<out NotificationListenerService>

    /**
     * In OPTION_MENU, widgets open only after the animated return to NORMAL succeeds, so the sheet
     * is not shown over a cancelled transition. The click handlers below follow the same pattern.
     */
    override fun onClickWidgetButton(view: View?) {
        if (isInState(LauncherState.OPTION_MENU)) {
            stateManager?.goToState(LauncherState.NORMAL, true, AnimatorListeners.forSuccessCallback {
                Crash.logScreenView(Crash.Screens.Widgets, "MenuScreen", WidgetsFullSheet::class.java)
                OptionsPopupView.openWidgets(this@NexusLauncherActivity)
            })
        } else {
            OptionsPopupView.openWidgets(this)
            Crash.logScreenView(Crash.Screens.Widgets, "MenuScreen", WidgetsFullSheet::class.java)
        }
    }

    override fun onClickWallpaper(view: View?) {
        if (isInState(LauncherState.OPTION_MENU)) {
            stateManager?.goToState(LauncherState.NORMAL, true, AnimatorListeners.forSuccessCallback {
                startWallpaper("MenuScreen")
            })
        } else {
            startWallpaper("MenuScreen")
        }
    }

    override fun onClickHiddenApps(view: View?) {
        if (isInState(LauncherState.OPTION_MENU)) {
            stateManager?.goToState(LauncherState.NORMAL, true, AnimatorListeners.forSuccessCallback {
                openHiddenApps("MenuScreen")
            })
        } else {
            openHiddenApps("MenuScreen")
        }
    }

    abstract fun openHiddenApps(source: String?)

    override fun onClickDesktopEffect(view: View?) {
        if (isInState(LauncherState.OPTION_MENU)) {
            stateManager?.goToState(LauncherState.NORMAL, true, AnimatorListeners.forSuccessCallback {
                openDesktopEffect()
            })
        } else {
            openDesktopEffect()
        }
    }

    override fun onClickThemeButton(view: View?) {
        if (isInState(LauncherState.OPTION_MENU)) {
            stateManager?.goToState(LauncherState.NORMAL, true, AnimatorListeners.forSuccessCallback {
                startThemesActivity("MenuScreen")
            })
        } else {
            startThemesActivity("MenuScreen")
        }
    }

    override fun onClickSettingButton(view: View?) {
        if (isInState(LauncherState.OPTION_MENU)) {
            stateManager?.goToState(LauncherState.NORMAL, true, AnimatorListeners.forSuccessCallback {
                startLauncherSettings("MenuScreen")
            })
        } else {
            startLauncherSettings("MenuScreen")
        }
    }

    override fun onClickSystemSettings(view: View?) {
        if (isInState(LauncherState.OPTION_MENU)) {
            stateManager?.goToState(LauncherState.NORMAL, true, AnimatorListeners.forSuccessCallback {
                startSettings()
            })
        } else {
            startSettings()
        }
    }

    override fun onClickManageAppsButton(view: View?) {
        if (isInState(LauncherState.OPTION_MENU)) {
            stateManager?.goToState(LauncherState.NORMAL, true, AnimatorListeners.forSuccessCallback {
                openManageApps()
            })
        } else {
            openManageApps()
        }
    }

    private fun openManageApps() {
        Crash.logScreenView(Crash.Screens.ManageApps, "MenuScreen", Launcher::class.java)
        startSafeActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
    }

    /**
     * Saves the chosen style, then applies it to the drawer if one exists.
     */
    fun changeDrawerStyle(isPager: Boolean) {
        val newDrawer = if (isPager) AppSettings.DrawerType.Pager else AppSettings.DrawerType.Drawer
        AppSettings.get().setDrawerStyle(newDrawer)
        appsView?.setDrawerMode(isPager)
    }

    abstract fun openDrawerSettings()

    /**
     * Drops each app onto the open folder's icon as a drag from the drawer. Without an open folder
     * that has item info, nothing happens.
     */
    fun addItemsToFolder(hiddenApps: List<AppInfo>) {
        val open = AbstractFloatingView.getOpenView<Folder>(this, AbstractFloatingView.TYPE_FOLDER)

        if (open != null && open.mInfo != null) {
            val folderIcon: FolderIcon = open.folderIcon

            for (appInfo in hiddenApps) {
                val dragObject = DropTarget.DragObject(applicationContext)
                dragObject.dragInfo = appInfo
                dragObject.dragSource = appsView as DragSource
                folderIcon.onDrop(dragObject, false)
            }
        }
    }

    /**
     * When the screen turns off, search is reset, options are dismissed and the drawer overview
     * closes without animation.
     */
    override fun onScreenOnChange(isOn: Boolean) {
        super.onScreenOnChange(isOn)

        if (!isOn) {
            searchView?.reset()

            AllAppsFakeQsbLayout.dismissOptions()

            if (appsView != null && appsView.isInOverviewMode) {
                appsView?.exitOverviewMode(false)
            }
        }
    }



    public override fun onDestroy() {
        // Unregistered before the base class tears down.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(themeRestart)

        searchView?.destroy()

        super.onDestroy()
    }

    /**
     * Call when all the items are loaded
     */
    override fun onLoadCompleted() {
        // Moves to the default screen, loads smart folders once and refreshes the wallpaper blur.
        // After the consent form, it shows the app-lock dialog when the welcome wizard did not
        // take over and either the app was just updated or the filter asks for it.
        moveToDefault()

        AddFolderItemsTask.loadSmartFoldersIfNotLoaded(this, model)

        BlurImageTask.fetchAndUpdateWallpaper(this)

        // Show Consent dialog
        ConsentHelper.initConsentForm(this) {
            AppExecutors.executeOnMainThread {
                if (!WelcomeWizard.onLoadComplete(this)) {
                    if (isAppJustUpdated || CMMAppFilter.hasToShowLockNewUpdate(this)) {
                        isAppJustUpdated = false
                        DialogUtils.showAppLockDialog(this) {
                            openAppLockSetting()
                        }
                    }
                }
            }
        }
    }

    /**
     * runOnUiThread runs the move at once on the UI thread and posts it from any other thread.
     */
    private fun moveToDefault() {
        runOnUiThread {
            workspace.moveToDefaultScreenNoAmin()
        }
    }

    /**
     * Exceptions from startActivity, such as no app handling the intent, are caught. The caller
     * gets no signal.
     */
    protected fun startSafeActivity(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /**
     * A null intent is skipped. Request code 222 is recognised in onActivityResult.
     */
    protected fun startSafeActivityForResult(intent: Intent?) {
        try {
            if (intent != null) {
                startActivityForResult(intent, 222)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Logged and started only when the drawer is not already open.
     */
    override fun showAppDrawer() {
        // Track
        if (!isInState(LauncherState.ALL_APPS)) {
            Crash.logScreenView(Crash.Screens.AllApps, "Gesture", LauncherAllAppsContainerView::class.java)
            stateManager?.goToState(LauncherState.ALL_APPS)
        }
    }

    /**
     * The source label picks which screen event is logged: "Gesture", "LeftPage", or any other
     * label, including null as "unknown".
     */
    override fun openSearch(source: String?) {
        if (!isInState(LauncherState.SEARCH)) {
            // Track
            if ("Gesture" == source) {
                Crash.logScreenView(Crash.Screens.SearchByGesture, source, LauncherSearchContainerView::class.java)
            } else if ("LeftPage" == source) {
                Crash.logScreenView(Crash.Screens.SearchByLeftPage, source, LauncherSearchContainerView::class.java)
            } else {
                Crash.logScreenView(Crash.Screens.Search, source ?: "unknown", LauncherSearchContainerView::class.java)
            }

            // Open Search
            stateManager?.goToState(LauncherState.SEARCH)
        }
    }

    /**
     * The menu opens only from NORMAL, when icons accept touch and the left page is not shown.
     */
    override fun showMenu(source: String?) {
        if (isInState(LauncherState.NORMAL) &&
            workspace != null && workspace.canTouchIcons() &&
            !workspace.isOnOrMovingToCustomContent) {

            // Track
            Crash.logScreenView(Crash.Screens.MenuScreen, source ?: "unknown", MenuOverviewLayout::class.java)

            stateManager?.goToState(LauncherState.OPTION_MENU)
        }
    }

    /**
     * A workspace long press opens the same options menu, with "Long Press" as its source.
     */
    override fun showDefaultOptions(x: Float, y: Float) {
        showMenu("Long Press")
    }

    /**
     * The effects list scrolls vertically when the device profile uses the vertical bar layout,
     * and horizontally otherwise. The back button calls onBackPressed. Both blurred views are
     * redrawn at the end.
     */
    private fun initEffectLayout() {
        val recyclerViewEffects = findViewById<RecyclerView>(R.id.recycler_view_effects)
        val layoutManager = LinearLayoutManager(this,
            if (mDeviceProfile.isVerticalBarLayout) LinearLayoutManager.VERTICAL
            else LinearLayoutManager.HORIZONTAL, false)
        val buttonBack = findViewById<View>(R.id.tv_ef_back)
        buttonBack.setOnClickListener { onBackPressed() }
        recyclerViewEffects.layoutManager = layoutManager
        recyclerViewEffects.adapter = mEffectAdapter

        scrimView?.updateBitmap()
        background?.updateBitmap()
    }

    /**
     * The ViewStub is inflated once and the result is cached, because the stub leaves the
     * hierarchy after inflation. The container stays hidden until CleanWizard shows it, and it is
     * null if the stub is missing.
     */
    private fun getBoosterContainer(): View? {
        if (boosterContainer == null) {
            val stub = findViewById<ViewStub>(R.id.booster_container)
            boosterContainer = stub?.inflate()
            boosterContainer?.visibility = View.GONE
        }

        return boosterContainer
    }

    /**
     * The full result needs NORMAL state, a network and boostAd above 1 after the increment.
     * Starting from 2: the first boost gives 3, which shows the result and resets to 0. The next
     * gives 1, a toast. The one after gives 2, the result again.
     */
    fun onBoostCompleted(memoryResultNew: String?, isAugment: Boolean) {
        boostAd++

        if (isInState(LauncherState.NORMAL)) {
            if (Tool.isNetworkAvailable(applicationContext) && boostAd > 1) {
                CleanWizard.showBoostResult(this, getBoosterContainer(), memoryResultNew, isAugment)
                boostAd = 0
            } else {
                CustomToast.Builder(this)
                    .setMessage(memoryResultNew)
                    .setIcon(com.welrovan.smart.android.beta.widget.R.drawable.ic_cleaner_done)
                    .setTop()
                    .show()
            }
        } else {
            CustomToast.Builder(this)
                .setMessage(memoryResultNew)
                .setIcon(com.welrovan.smart.android.beta.widget.R.drawable.ic_cleaner_done)
                .setTop()
                .show()
        }
    }

    fun showWorkspace(animated: Boolean) {
        if (!isInState(LauncherState.NORMAL)) {
            stateManager?.goToState(LauncherState.NORMAL, animated)
        }
    }

    fun setAllAppsButton(allAppsButton: View?) {
        this.mAllAppsButton = allAppsButton
    }

    /**
     * With NO_ALL_APPS_ICON off, setAllAppsButton must have been called first.
     */
    fun getStartViewForAllAppsRevealAnimation(): View {
        return if (FeatureFlags.NO_ALL_APPS_ICON.get()) workspace.pageIndicator else mAllAppsButton!!
    }

    /**
     * Only an "action" extra equal to ACTION_FLASH_LIGHT acts, using the boolean "state" extra.
     */
    private fun handleFlashHandle(intent: Intent?) {
        if (intent != null && intent.hasExtra("action")) {
            val action = intent.getStringExtra("action")
            if (action != null && action == ACTION_FLASH_LIGHT) {
                val state = intent.getBooleanExtra("state", false)
                updateFlashLight(state)
            }
        }
    }

    /**
     * Nothing happens on devices where the controller reports no flashlight.
     */
    private fun updateFlashLight(state: Boolean) {
        if (flashlightController.isFlashlightAvailable()) {
            flashlightController.toggleFlashlight(state)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Both permission codes check canDrawLock again, turn on the matching lock setting
            // when it is granted, and return without calling the base class.
            PermissionUtils.REQUEST_NOTIFICATION_ACCESS -> {
                if (PermissionUtils.canDrawLock(this)) {
                    LockSetting.get().setNotificationEnabled(true)
                }
                return
            }
            990 -> {
                if (PermissionUtils.canDrawLock(this)) {
                    LockSetting.get().isLockScreenEnable = true
                }
                return
            }
        }

        // Screens started by startSafeActivityForResult (request code 222) return to the
        // workspace without animation.
        if (requestCode == 222) {
            stateManager?.goToState(LauncherState.NORMAL, false)
        }

        // All other request codes, 222 included, reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }


}
