/*
 * Runs the launcher's first-run onboarding as up to four steps on one screen. Step 1 takes the
 * agreement and consent, step 2 asks for permissions, step 3 (inflated from a view stub) picks
 * dock apps and the folder option, and step 4 picks a wallpaper; the icon pack is then applied and
 * the home activity is started. currentStep, together with the flags starting, skipAll,
 * requestedSkipAll, permissionRequested and awaitingLoadingPackageToAnimate, decides which
 * transition may run, and the reversed logo animation ends each forward move. Whenever
 * themePackage is non-empty and differs from this package, the flow hands off to
 * ApplyThemeActivity instead. Choices are saved in the "hotseat", "smart_folder" and app
 * preference files.
 */
package com.welrovan.smart.android.beta

import android.Manifest
import android.app.AlertDialog
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.util.Executors
import com.android.launcher3.util.LooperExecutor
import com.welrovan.smart.android.beta.ob.FoldersAdapter
import com.welrovan.smart.android.beta.ob.HotseatAppsAdapter
import com.welrovan.smart.android.beta.ob.LocalAppInfo
import com.welrovan.smart.android.beta.ob.OBUtils
import com.welrovan.smart.android.beta.ob.SelectAppsAdapter
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.LockSetting
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask
import com.welrovan.smart.android.beta.theme.blur.ImageUtils
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.utils.ConsentHelper
import com.welrovan.smart.android.beta.utils.PermissionUtils
import com.welrovan.smart.android.beta.utils.SplashThemeUtils
import com.welrovan.smart.android.beta.utils.Tool
import com.welrovan.smart.android.beta.wallpaperpicker.WallpaperPickerActivity
import com.welrovan.smart.androidx.CMMAppFilter
import com.welrovan.smart.androidx.themepack.CustomIconUtils
import com.welrovan.smart.androidx.utils.AnimateBitmap
import com.welrovan.smart.androidx.utils.isVisible

import com.welrovan.smart.android.beta.theme.R as ThemeR
import com.welrovan.smart.android.beta.snakegame.R as SnakegameR

import java.io.IOException

/**
 * Hosts every onboarding step and acts as the PermissionUtils activity and splash callback:
 * start() behaves like a tap on the skip-permission button, and both *Handle overrides return
 * false.
 */
@Suppress("KotlinConstantConditions")
open class OnBoardingActivity : LocalizationFragmentActivity(), PermissionUtils.IOnPermissionActivity,
    PermissionUtils.SplashCallback {

    /**
     * The views below are looked up lazily, so none may be read before setContentView in onCreate;
     * welcomeContainer wraps the step 1 and step 2 content and is hidden from step 3 on.
     */
    private val welcomeContainer by lazy {
        findViewById<FrameLayout>(R.id.linear_welcome)
    }
    private val imageLogo by lazy {
        findViewById<ImageView>(R.id.splash_image)
    }
    private val header1 by lazy {
        findViewById<LinearLayout>(R.id.header_1)
    }

    private val header2 by lazy {
        findViewById<LinearLayout>(R.id.header_2)
    }
    private val centerPage1 by lazy {
        findViewById<LinearLayout>(R.id.center_page1)
    }
    private val centerPage2 by lazy {
        findViewById<LinearLayout>(R.id.center_page2)
    }
    private val footerPage1 by lazy {
        findViewById<LinearLayout>(R.id.lin_footer_page1)
    }
    private val footerPage2 by lazy {
        findViewById<LinearLayout>(R.id.lin_footer_page2)
    }
    /**
     * page3 is only toggled by the step methods; its real content sits under the vs_page3 stub
     * that preStep3 inflates.
     */
    private val page3 by lazy {
        findViewById<LinearLayout>(R.id.page_3)
    }
    private val page4 by lazy {
        findViewById<View>(R.id.page_4)
    }
    /**
     * back calls onBackPressed, which moves one step back rather than leaving the activity.
     */
    private val back by lazy {
        findViewById<View>(R.id.back_step)
    }
    /**
     * skipFinish is shown from step 2 to step 3 and hidden on step 4; it jumps past all remaining
     * steps.
     */
    private val skipFinish by lazy {
        findViewById<View>(R.id.btn_finish_all)
    }

    private val btnStart by lazy {
        findViewById<Button>(R.id.btn_start)
    }
    private val btnAllow by lazy {
        findViewById<Button>(R.id.btn_allow)
    }
    private val btnSkipPermission by lazy {
        findViewById<Button>(R.id.btn_skip_permission)
    }
    private val cbAgreement by lazy {
        findViewById<CheckBox>(R.id.cb_agr)
    }
    private val cbFolder by lazy {
        findViewById<CheckBox>(R.id.cb_folder)
    }
    private val cbLockScreen by lazy {
        findViewById<CheckBox>(R.id.cb_lock_screen)
    }
    /**
     * loader is shown while slower work is pending (the referrer theme load, the app list or the
     * final apply) and hidden when that work ends or a step is redrawn.
     */
    private val loader by lazy {
        findViewById<View>(R.id.loading_progress_bar)
    }
    /**
     * The logo animation runs forward once at start and with reversing = true before step 3 or a
     * skip; each transition sets its own end listener before calling start().
     */
    private val animateBitmap by lazy {
        AnimateBitmap(this, imageLogo, 67, 35)
    }
    /**
     * Step shown now, 1 to 4; onBackPressed, postConsent, skipAll, animateToStep3 and the skip
     * button branch on it.
     */
    private var currentStep = 1
    /**
     * Set when the storage dialog started a permission request, so that onResume checks the result
     * once on return.
     */
    private var permissionRequested = false

    /**
     * On return from a storage request this clears the flag first, then goes on only if
     * READ_EXTERNAL_STORAGE is granted: a pending skip-all wins, otherwise step 3. If it was
     * denied nothing further happens until the user taps again.
     */
    override fun onResume() {
        super.onResume()
        if (permissionRequested) {
            permissionRequested = false
            // From now on hasPermissions and requestSplashPermissions pass true to
            // PermissionUtils.
            requested = true
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (requestedSkipAll) {
                    requestedSkipAll = false
                    skipAll()
                } else {
                    animateToStep3()
                }
            }
        }
    }

    /**
     * Explains the storage need before asking, only when PermissionUtils.ATLEAST_M holds. If
     * onWallpaperPermission returns true, the flow waits for onResume with the lock-screen box
     * cleared; if it returns false it moves on to step 3 at once. Cancel only closes the dialog,
     * and requestedSkipAll stays as it was.
     */
    fun alertStoragePermission() {
        if (!PermissionUtils.ATLEAST_M) return
        AlertDialog.Builder(ContextThemeWrapper(this, ThemeR.style.ConsentDialogTheme))
            .setTitle(getString(SnakegameR.string.permission_dialog_title) + " "+getString(SnakegameR.string.permission_title_storage))
            .setMessage(SnakegameR.string.permission_desc_storage)
            .setPositiveButton(SnakegameR.string.btn_continue) { _: DialogInterface?, _: Int ->
                if (PermissionUtils.onWallpaperPermission(this)) {
                    permissionRequested = true
                    cbLockScreen.isChecked = false
                } else
                    animateToStep3()
            }
            .setNegativeButton(SnakegameR.string.btn_cancel, null)
            .create().show()
    }

    /**
     * Saves whether the system night mode is active under "dark" in UserConfig; commit writes it
     * synchronously before onCreate goes on, and any exception is ignored.
     */
    private fun initDark() {
        try {
            val nightMode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            val sharedPref = applicationContext.getSharedPreferences("UserConfig", MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putBoolean("dark", nightMode)
            editor.commit()
        } catch (e: Exception) {
        }
    }

    // Resolved on first use, after the page 3 stub has been inflated
    private val linFolderContent by lazy {
        findViewById<View>(R.id.lin_folder_content)
    }
    /**
     * The splash theme is set before super.onCreate so that it applies to the window, and
     * AppSettings.init must run before any AppSettings.get(). A null or empty queued theme resets
     * the icon pack to this package. setupListeners starts the logo animation and showStep1 draws
     * the first page.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initDark()
        updateThemeMode(false)
        setTheme(ThemeR.style.SplashTheme)
        super.onCreate(savedInstanceState)
        AppSettings.init(applicationContext)
        setContentView(R.layout.activity_onboarding)
        // A non-empty queued package other than this one later diverts animateToStep3, afterStep3
        // and openApplyActivity to ApplyThemeActivity.
        themePackage = ThemeUtils.get().getQueuePackage(this)
        if (themePackage == null) {
            AppSettings.get().iconPack = packageName
        } else if (themePackage!!.isEmpty()) {
            AppSettings.get().iconPack = packageName
        }
        CMMAppFilter.checkClearPrevPref(applicationContext)
        SplashThemeUtils.onInit(this)
        setupViews()
        setupListeners()
        showStep1()
    }


    /**
     * LinkMovementMethod makes the links in the agreement text react to taps.
     */
    private fun setupViews() {
        findViewById<TextView>(R.id.textview_agreement).movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Created by setupRecycler, so it stays null until page 3 is first inflated; showAppListDialog
     * does nothing until then.
     */
    var adapter: SelectAppsAdapter? = null

    /**
     * Shows the shared selection adapter in a dialog list, so picks made there reach the dock
     * preview through the adapter callback from setupRecycler. The padding is 12 dp in pixels, for
     * example 33 px at density 2.75.
     */
    private fun showAppListDialog() {
        if (adapter == null) return
        val context: Context = this
        val view = RecyclerView(context)
        val padding = (12 * resources.displayMetrics.density).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.layoutManager = LinearLayoutManager(context)
        view.adapter = adapter
        AlertDialog.Builder(ContextThemeWrapper(context, R.style.SplashListTheme))
            .setTitle(SnakegameR.string.ob_p3_apps_header)
            .setView(view)
            .setPositiveButton(SnakegameR.string.btn_done, null)
            .create().show()
    }

    /**
     * Wires the dock preview, the app selection adapter and the folder grid, then loads the app
     * list off the main thread and fills all three once it arrives. It runs only once, from
     * preStep3, after page 3 is inflated.
     */
    private fun setupRecycler() {
        val titleHotseat = findViewById<AppCompatTextView>(R.id.title_app_hotseat)
        val rlHotseat = findViewById<RecyclerView>(R.id.hotlist)
        val hotseatAdapter = HotseatAppsAdapter()
        rlHotseat.adapter = hotseatAdapter
        // The callback updates the header count; a non-null allAppsSelected replaces the whole
        // dock preview, otherwise the single app is added.
        this.adapter = SelectAppsAdapter(this) { app, allAppsSelected, total ->
            titleHotseat.text = getString(SnakegameR.string.ob_p3_apps_header) + " ($total)"
            if (allAppsSelected != null) {
                hotseatAdapter.updateAllApps(allAppsSelected)
            } else {
                hotseatAdapter.addApp(app)
            }
        }
        val folderList = findViewById<RecyclerView>(R.id.folderList)
        val folderAdapter = FoldersAdapter()
        // Four columns are a placeholder until the hotseat size is known.
        val folderLayoutManager = GridLayoutManager(this, 4)
        folderList.layoutManager = folderLayoutManager
        folderList.adapter = folderAdapter
        // Saves the default apps, with no_all_apps false, only when the default list is non-empty;
        // either way the flow continues past step 3.
        findViewById<View>(R.id.btn_skip_apps).setOnClickListener { v: View? ->
            val defaultApps = OBUtils.getDefaultAppsOnly(this)
            if (defaultApps.isNotEmpty()) {
                hotseatAdapter.resetApps(OBUtils.defaultApps)
                adapter!!.resetApps(OBUtils.defaultApps)
                val editor = getSharedPreferences("hotseat", MODE_PRIVATE).edit()
                editor.putStringSet("apps", defaultApps.toSet())
                editor.putBoolean("no_all_apps", false)
                editor.apply()
            }
            afterStep3()
        }
        // Saves the dock as the hotseat list shows it, and no_all_apps when the user removed the
        // all-apps button. Fails with a toast naming adapter.max when canAdd rejects the limit.
        findViewById<View>(R.id.btn_add_apps).setOnClickListener { v: View? ->
            val limit = adapter!!.max
            if (hotseatAdapter.canAdd(limit)) {
                val arrayList = hotseatAdapter.getSelectedApps()
                val noAllApps = hotseatAdapter.isAllAppsRemoved()
                val editor = getSharedPreferences("hotseat", MODE_PRIVATE).edit()
                editor.putStringSet("apps", arrayList.toSet())
                editor.putBoolean("no_all_apps", noAllApps)
                editor.apply()
                afterStep3()
            } else {
                Toast.makeText(
                    this,
                    getString(SnakegameR.string.ob_toast_min, adapter!!.max),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
        // Reads the hotseat size and the full app list on the IO thread and applies both on the
        // main thread.
        AppExecutors.executeOnIoThread {
            val limit = InvariantDeviceProfile.getHotSeatIconSize(this)
            val apps: List<LocalAppInfo> = OBUtils.getAllApps(this, limit)
            AppExecutors.executeOnMainThread {
                // The activity may have finished during the load, so the views are left untouched
                // then.
                if (isFinishing || isDestroyed) return@executeOnMainThread
                loader.visibility = View.GONE
                titleHotseat.text =
                    getString(SnakegameR.string.ob_p3_apps_header) + " (" + apps.count { it.selected } + "/" + limit + ")"
                val appSelected = ArrayList<LocalAppInfo>()
                for (appInfo in apps) {
                    if (appInfo.selected) {
                        appSelected.add(appInfo)
                    }
                }
                // The dock preview receives the preselected apps with limit / 2 by integer
                // division, for example 2 when limit is 5.
                hotseatAdapter.setApps(appSelected, limit / 2)
                adapter!!.setApps(apps, limit)
                // The folder grid takes one column per hotseat slot, so a limit of 5 gives 5
                // columns, and the folder adapter gets limit * 2 apps, 10 in that case.
                if (limit != 4) {
                    folderLayoutManager.spanCount = limit
                    folderLayoutManager.requestLayout()
                }
                folderAdapter.setApps(apps, limit * 2)
            }
        }
    }


    /**
     * Starts the logo animation and wires the step 1 and step 2 buttons and the skip button; the
     * first end listener leaves the logo on its final frame.
     */
    private fun setupListeners() {
        animateBitmap.setOnAnimationEndListener {
            imageLogo.setImageResource(SnakegameR.drawable.animation_logo_67)
        }
        animateBitmap.start()

        findViewById<View>(R.id.btn_permission_read).setOnClickListener { PermissionUtils.showReadMoreDialog(this, this) }
        back.setOnClickListener { onBackPressed() }
        btnStart.setOnClickListener { this.onLaunch() }
        // Goes straight to step 3 when the set chosen by the lock-screen box is already granted,
        // otherwise requests it.
        btnAllow.setOnClickListener {
            if (hasPermissions()) {
                animateToStep3()
            } else {
                requestSplashPermissions()
            }
        }
        // From step 3 on, skipping stores the default dock apps and removes no_all_apps, if any
        // defaults exist. The lock-screen box is cleared so its extra permissions are not needed.
        // On API 23 to 32 without storage read access the dialog asks first, and requestedSkipAll
        // lets a grant finish the skip.
        skipFinish.setOnClickListener {
            if (currentStep > 2) {
                val arrayList = OBUtils.getDefaultAppsOnly(this)
                if (arrayList.isNotEmpty()) {
                    val editor = getSharedPreferences("hotseat", MODE_PRIVATE).edit()
                    editor.putStringSet("apps", arrayList.toSet())
                    editor.remove("no_all_apps")
                    editor.apply()
                }
            }
            if (cbLockScreen.isChecked) cbLockScreen.isChecked = false
            if (Build.VERSION.SDK_INT in 23..32 && !PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestedSkipAll = true
                alertStoragePermission()
            } else {
                skipAll()
            }
        }

        // Clearing the lock-screen box switches later checks to the no-lock set; storage is still
        // asked for on API 23 to 32, otherwise it goes to step 3.
        btnSkipPermission.setOnClickListener { v: View? ->
            if (cbLockScreen.isChecked) cbLockScreen.isChecked = false
            if (Build.VERSION.SDK_INT in 23..32 && !PermissionUtils.hasPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                alertStoragePermission()
            } else
                animateToStep3()
        }
    }

    /**
     * Stops with a toast while the agreement is unchecked; the consent form runs only until
     * postConsent has run once.
     */
    private fun onLaunch() {
        if (!cbAgreement.isChecked) {
            Toast.makeText(this, SnakegameR.string.ob_toast_agreement, Toast.LENGTH_SHORT).show()
            return
        }
        if (hasConsentDone) {
            postConsent()
        } else {
            ConsentHelper.initConsentForm(this) { postConsent() }
        }
    }

    private var hasConsentDone = false
    /**
     * Marks consent as done so later taps skip the form. Granted permissions lead to step 3, step
     * 2 already showing leads to a new request, and otherwise step 2 is shown.
     */
    private fun postConsent() {
        hasConsentDone = true
        if (this.hasPermissions()) {
            animateToStep3()
        } else if (currentStep == 2) {
            requestSplashPermissions()
        } else {
            showStep2()
        }
    }

    /**
     * False until the first permission request; passed to PermissionUtils so first and later
     * checks can differ.
     */
    private var requested = false
    /**
     * The lock-screen box decides whether the full set or the no-lock set has to be granted.
     */
    private fun hasPermissions(): Boolean {
        return if (cbLockScreen.isChecked) {
            PermissionUtils.hasAllPermission(this, requested)
        } else {
            PermissionUtils.hasAllPermissionNoLock(this, requested)
        }
    }


    /**
     * Resets the screen to the welcome page; back and skip are hidden because nothing lies before
     * or is worth skipping here.
     */
    private fun showStep1() {
        currentStep = 1
        skipFinish.visibility = View.GONE
        back.visibility = View.GONE
        welcomeContainer.visibility = View.VISIBLE
        header1.visibility = View.VISIBLE
        header2.visibility = View.GONE
        centerPage1.visibility = View.VISIBLE
        centerPage2.visibility = View.GONE
        footerPage1.visibility = View.VISIBLE
        footerPage2.visibility = View.GONE
        page3.visibility = View.GONE
        page4.visibility = View.GONE
    }

    /**
     * alpha is reset because animateToStep3 fades footerPage2 to 0, and coming back from step 3
     * must show it again.
     */
    private fun showStep2() {
        currentStep = 2
        back.visibility = View.VISIBLE
        skipFinish.visibility = View.VISIBLE
        welcomeContainer.visibility = View.VISIBLE
        header1.visibility = View.GONE
        header2.visibility = View.VISIBLE
        centerPage1.visibility = View.GONE
        centerPage2.visibility = View.VISIBLE
        footerPage1.visibility = View.GONE
        footerPage2.visibility = View.VISIBLE
        footerPage2.alpha = 1.0f
        page3.visibility = View.GONE
        page4.visibility = View.GONE
    }

    /**
     * A ViewStub loses its parent once inflated, so this returns true only on the first inflate
     * and false for an already inflated or null stub; callers do their one-time setup only on
     * true.
     */
    private fun inflateViewStub(viewStub:ViewStub?):Boolean {
        if (viewStub?.parent != null) {
            Log.d("ViewStub", "Inflated the ViewStub")
            viewStub.inflate()
            return true
        } else {
            Log.d("ViewStub", "ViewStub is already inflated.")
            return false
        }
    }

    private fun showHotseat() {
        showAppListDialog()
    }

    /**
     * Inflates page 3 and wires it only the first time, so setupRecycler and the listeners are
     * never registered twice when step 3 is entered again.
     */
    private fun preStep3() {
        if(inflateViewStub(findViewById(R.id.vs_page3))) {
            linFolderContent.visibility = View.VISIBLE
            // Unchecking hides the folder views with INVISIBLE, which keeps their layout space;
            // checking shows them again.
            cbFolder.setOnCheckedChangeListener { _: CompoundButton?, checked: Boolean ->
                if (checked) {
                    if (!linFolderContent.isVisible) {
                        linFolderContent.visibility = View.VISIBLE
                    }
                    findViewById<View>(R.id.lin_folder).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.lin_folder).visibility = View.INVISIBLE
                    linFolderContent.visibility = View.INVISIBLE
                }
            }
            findViewById<View>(R.id.lin_hotseat).setOnClickListener { v: View? ->
                showHotseat()
            }
            findViewById<View>(R.id.lin_folder).setOnClickListener { v: View? -> }
            setupRecycler()
        }
    }

    /**
     * Only switches visibility, so page 3 must already have been inflated by preStep3.
     */
    private fun showStep3() {
        currentStep = 3
        welcomeContainer.visibility = View.GONE
        page3.visibility = View.VISIBLE
        page4.visibility = View.GONE
        skipFinish.visibility = View.VISIBLE
        loader.visibility = View.GONE
        imageLogo.setImageResource(SnakegameR.drawable.animation_logo_67)
    }

    /**
     * An unchecked folder box stores folder_added = true in smart_folder. Then a foreign theme
     * hands off to ApplyThemeActivity; otherwise step 4 appears only when the default theme is in
     * use, the intro was not dismissed and CustomIconUtils allows wallpapers, and in any other
     * case open() starts home.
     */
    private fun afterStep3() {
        if (!cbFolder.isChecked) {
            val editor = getSharedPreferences("smart_folder", MODE_PRIVATE).edit()
            editor.putBoolean("folder_added", true)
            editor.apply()

        }
        if (themePackage != null && (themePackage!!.isNotEmpty()) && themePackage != packageName) {
            startActivity(
                Intent(this, ApplyThemeActivity::class.java)
                    .putExtra("package", themePackage)
                    .putExtra("type", themeType)
            )
            finish()
        } else {
            if (shouldShowIntroScreen() && CustomIconUtils.isWallpaperAllowed(this)) {
                showStep4()
            } else {
                open()
            }
        }
    }
    /**
     * True when the bundled wallpaper tile is chosen, false for keeping the current one; the tile
     * listeners in setupWallpaper set it, and above API 32 the bundled wallpaper is applied
     * regardless.
     */
    private var updateWallpaper = true

    /**
     * Shows page 4 and inflates its stub once, wiring the buttons only then.
     * awaitingLoadingPackageToAnimate is cleared so a late referrer result does not start the step
     * 3 animation from here.
     */
    private fun showStep4() {
        val prefs = getSharedPreferences("hotseat", MODE_PRIVATE)
        prefs.getStringSet("apps", HashSet())
        page4.visibility = View.VISIBLE
        page3.visibility = View.GONE
        skipFinish.visibility = View.GONE
        val load = inflateViewStub(findViewById(R.id.vs_page4))
        loader.visibility = View.GONE
        awaitingLoadingPackageToAnimate = false
        currentStep = 4
        if(load) {
            findViewById<View>(R.id.btn_finish_wallpaper).setOnClickListener { v: View? ->
                loader.visibility = View.VISIBLE
                if (Build.VERSION.SDK_INT > 32 || updateWallpaper) {
                    // updateWallpaper is given as the first task and the blur fetch plus the
                    // icon-pack apply as the second; both paths end in apply(), which starts home.
                    AppExecutors.executeInSequence({ updateWallpaper() }) {
                        BlurImageTask.fetchAndUpdateWallpaper(this)
                        AppExecutors.executeOnIoThread {
                            AppSettings.get().iconPack = packageName
                            apply()
                        }
                    }
                } else {
                    AppExecutors.executeOnIoThread {
                        AppSettings.get().iconPack = packageName
                        apply()
                    }
                }
            }
            // Keeps the current wallpaper and only applies this package's icon pack.
            findViewById<View>(R.id.btn_finish).setOnClickListener { v: View? ->
                loader.visibility = View.VISIBLE
                AppExecutors.executeOnIoThread {
                    AppSettings.get().iconPack = packageName
                    apply()
                }
            }
            setupWallpaper()
        }
    }

/**
 * Ignored while the referrer theme loads, an animation runs or a skip is in progress; otherwise it
 * steps back one page, and only step 1 falls through to the default behaviour.
 */
override fun onBackPressed() {
    if (isLoadingReferrerPackage || starting || skipAll) {
        return
    }
    if (currentStep == 2) {
        showStep1()
    } else if (currentStep == 3) {
        showStep2()
    } else if (currentStep == 4) {
        showStep3()
    } else {
        super.onBackPressed()
    }
}

/**
 * PermissionUtils may consume the result; returning false stops here. Results for other requests
 * mark requested, then ignore a reply that comes within 500 ms of the request once three or more
 * requests were made, for example 200 ms after the third. After that the next request or step
 * depends on the lock-screen box.
 */
override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (!PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
        return
    }
    // The storage request only checks storage and, if it was granted, finishes a pending skip-all or
    // moves to step 3.
    if (PermissionUtils.REQUEST_STORAGE == requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionRequested = false
            if (requestedSkipAll) {
                requestedSkipAll = false
                skipAll()
            } else animateToStep3()
        }
        return
    }
    requested = true
    if ((System.currentTimeMillis() - PermissionUtils.requestPermissionTime) < 500 && PermissionUtils.requestPermissionCounter >= 3) {
        return
    }
    if (cbLockScreen.isChecked) {
        if (!PermissionUtils.hasAllPermissionEnabled(this, true)) {
            PermissionUtils.requestAllNormalPermissions(this, true) { btnSkipPermission.performClick() }
        } else {
            PermissionUtils.openOtherPermissionAlert(this) {}
        }
    } else {
        if (!PermissionUtils.hasAllPermissionNoLock(this, true)) {
            requested = true
            // While storage is still needed no fallback is passed; otherwise the fallback acts as
            // a tap on skip-permission.
            PermissionUtils.onApplyAllPermissionRequestNoLock(this, true, if (needStorage()) null else Runnable { btnSkipPermission.performClick() })
        } else {
            animateToStep3()
        }
    }
}

/**
 * With the lock-screen box checked, the first call passes requested = false and no fallback, and
 * later calls pass a fallback that taps skip-permission. requested is set only after the call, so
 * the current call still sees the old value.
 */
override fun requestSplashPermissions() {
    if (cbLockScreen.isChecked) {
        if (!PermissionUtils.hasAllPermissionEnabled(this, requested)) {
            PermissionUtils.requestAllNormalPermissions(this, requested, if (requested) {
                Runnable { btnSkipPermission.performClick() }
            } else null)
        } else {
            PermissionUtils.openOtherPermissionAlert(this) { btnSkipPermission.performClick() }
        }
    } else {
        PermissionUtils.onApplyAllPermissionRequestNoLock(this, requested, if (needStorage()) null else Runnable { btnSkipPermission.performClick() })
    }
    requested = true;
}


    /**
     * skipAll blocks a second entry. On step 2 the logo animation reverses first and its end
     * listener resets the flags and opens the apply flow; on other steps the flag is reset and the
     * apply flow opens at once.
     */
    private fun skipAll() {
        if (skipAll) return
        skipAll = true
        if (currentStep == 2) {
            if (starting) {
                return
            }
            starting = true
            skipFinish.animate().alpha(0f).setDuration(300).start()
            animateBitmap.reversing = true
            animateBitmap.setOnAnimationEndListener {
                imageLogo.setImageResource(SnakegameR.drawable.animation_logo_1)
                starting = false
                skipAll = false
                skipFinish.alpha = 1f
                skipFinish.visibility = View.INVISIBLE
                openApplyActivity()
            }
            animateBitmap.start()
        } else {
            skipAll = false
            openApplyActivity()
        }
    }

    /**
     * Checks run in a fixed order: a pending referrer load defers the move until
     * onSuccessLoadingPackage, a foreign theme hands off, a running animation blocks, and step 3
     * already showing is just redrawn. Otherwise it fades the footer, inflates page 3, enables the
     * lock screen when chosen and allowed, and shows step 3 when the reversed animation ends.
     */
    private fun animateToStep3() {
        if (isLoadingReferrerPackage) {
            // The loader is shown only on the first deferral, and repeated calls only keep the
            // waiting flag set.
            if (!awaitingLoadingPackageToAnimate) loader.visibility = View.VISIBLE
            awaitingLoadingPackageToAnimate = true
            return
        }
        if (themePackage != null && (themePackage!!.isNotEmpty()) && themePackage != packageName) {
            startActivity(
                Intent(this, ApplyThemeActivity::class.java).putExtra(
                    "package",
                    themePackage
                ).putExtra("type", themeType)
            )
            finish()
            return
        }
        if (starting) {
            return
        }
        if (currentStep == 3) {
            showStep3()
            return
        }
        starting = true
        footerPage2.animate().alpha(0f).setDuration(300).start()
        preStep3()
        skipFinish.visibility = View.INVISIBLE
        animateBitmap.reversing = true
        if (cbLockScreen.isChecked && PermissionUtils.canDrawLock(this)) {
            LockSetting.init(applicationContext)
            LockSetting.get().isLockScreenEnable = true
        }
        animateBitmap.setOnAnimationEndListener {
            Log.e("Splash", "AnimationStopped")
            imageLogo.setImageResource(SnakegameR.drawable.animation_logo_1)
            starting = false
            showStep3()
        }
        animateBitmap.start()
    }

    private var requestedSkipAll = false
    private var skipAll = false
    private var awaitingLoadingPackageToAnimate: Boolean = false
    private var starting: Boolean = false
    /**
     * While true, back is ignored and animateToStep3 waits; onSuccessLoadingPackage clears it.
     */
    var isLoadingReferrerPackage: Boolean = false
    /**
     * PermissionUtils.SplashCallback entry point that behaves like a tap on skip-permission.
     */
    override fun start() {
        this.btnSkipPermission.performClick()
    }

    /**
     * True only on API 23 to 32 when PermissionUtils reports storage as DISABLE.
     */
    private fun needStorage(): Boolean {
        return Build.VERSION.SDK_INT in 23..32 && PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionUtils.PermissionState.DISABLE
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (cbLockScreen.isChecked && !PermissionUtils.hasAllPermission(this, true)) {
            // While a lock-screen permission is missing, this walks through overlay,
            // write-settings and notification screens in that order. Each branch runs only while
            // requestCode is below its screen's request code, and the method returns without
            // advancing until all of them are granted.
            if (!PermissionUtils.canDraw(this) && requestCode < PermissionUtils.REQUEST_OVERDRAW) {
                PermissionUtils.startOverdraw(this)
                return
            } else if (!PermissionUtils.canWrite(this) && requestCode < PermissionUtils.REQUEST_WRITE_SETTINGS) {
                PermissionUtils.startWrite(this)
                return
            } else if (!PermissionUtils.hasNotification(this) && requestCode < PermissionUtils.REQUEST_NOTIFICATION_ACCESS) {
                PermissionUtils.showNotificationDialog(this)
                return
            }
            return
        }
        if (Build.VERSION.SDK_INT in 23..32 && !PermissionUtils.hasPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            alertStoragePermission()
        } else
            animateToStep3()
    }

    /**
     * Set from the theme queue in onCreate or by onSuccessLoadingPackage; apply() falls back to
     * this package when it is null.
     */
    protected var themePackage: String? = null
    private var themeType: String = "package"
    /**
     * A null pack keeps the current theme values but still ends the loading state and resumes an
     * animation that was waiting for it.
     */
    fun onSuccessLoadingPackage(pack: String?, type: String) {
        if (pack != null) {
            this.themePackage = pack
            this.themeType = type
        }
        isLoadingReferrerPackage = false
        if (awaitingLoadingPackageToAnimate) {
            awaitingLoadingPackageToAnimate = false
            animateToStep3()
        }
    }

    /**
     * Either hands off to ApplyThemeActivity for a foreign theme or sets this package's icon pack
     * on the IO thread before apply().
     */
    private fun openApplyActivity() {
        loader.visibility = View.VISIBLE
        if (themePackage != null && (themePackage!!.isNotEmpty()) && themePackage != packageName) {
            startActivity(
                Intent(this, ApplyThemeActivity::class.java).putExtra(
                    "package",
                    themePackage
                ).putExtra("type", themeType)
            )
            finish()
        } else {
            AppExecutors.executeOnIoThread {
                AppSettings.get().iconPack = packageName
                apply()
            }
        }
    }

    /**
     * On first launch this package's pack is set as current and applied on a new "launcher-loader"
     * looper thread, and home opens on the UI thread once the apply callback runs. On later
     * launches home opens on the main thread at once.
     */
    private fun apply() {
        if (themePackage == null) {
            themePackage = packageName
        }
        if (AppSettings.get(this).isAppFirstLaunch) {
            LauncherAppState.getInstance(applicationContext)
            CustomIconUtils.setCurrentPack(
                applicationContext,
                themePackage,
                "package"
            )
            val looperExecutor =
                LooperExecutor(Executors.createAndStartNewLooper("launcher-loader"))
            looperExecutor.execute {
                CustomIconUtils.applyIconPack(applicationContext) {
                    runOnUiThread { this.open() }
                }
            }

        } else {
            AppExecutors.executeOnMainThread { open() }
        }
    }

    /**
     * The intro flag is written by open(), so step 4 can appear only until home has been started
     * once.
     */
    private fun shouldShowIntroScreen(): Boolean {
        return isDefaultTheme() &&
                !getSharedPreferences(
                    "com.welrovan.smart.android.beta.prefs",
                    MODE_PRIVATE
                ).getBoolean(INTRO_SCREEN_DISMISSED, false)
    }

    /**
     * Counts a null or empty icon pack, or this package's own, as the default theme.
     */
    private fun isDefaultTheme(): Boolean {
        val iconPack = AppSettings.get().iconPack
        return iconPack == null || iconPack.isEmpty() || iconPack == packageName
    }

    /**
     * First launch is cleared, and the intro marked dismissed, before starting home. The intent is
     * limited to this package, with an explicit Launcher component as the fallback, and the
     * activity always finishes.
     */
    private fun open() {
        AppSettings.get().isAppFirstLaunch = false
        getSharedPreferences("com.welrovan.smart.android.beta.prefs", MODE_PRIVATE).edit().putBoolean(INTRO_SCREEN_DISMISSED, true).apply()
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        try {
            // CLEAR_TASK together with NEW_TASK clears the existing task, so back from home does
            // not return to onboarding.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setPackage(packageName)
            if (!isFinishing) startActivity(intent)
        } catch (e: Exception) {
            try {
                intent.component = ComponentName(
                    applicationContext,
                    Launcher::class.java
                )
                if (!isFinishing) startActivity(intent)
            } catch (e1: Exception) {
            }
        } finally {
            finish()
        }
    }

    /**
     * Pairs with SplashThemeUtils.onInit in onCreate.
     */
    override fun onDestroy() {
        SplashThemeUtils.destroy()
        super.onDestroy()
    }

    /**
     * Sets the bundled drawable as the system wallpaper with the default size as desired
     * dimensions, and passes the same bitmap to the lock colour and the stored wallpaper id. The
     * blur flag is set before the wallpaper changes, and only IOException is caught.
     */
    private fun updateWallpaper() {
        try {
            val wallpaperSize =
                WallpaperPickerActivity.getDefaultWallpaperSize(windowManager)
            val wallpaperId = SnakegameR.drawable.single_wallpaper
            ImageUtils.isWallpaperBlurInProgress = true
            val manager = WallpaperManager.getInstance(this)
            val bitmap = BitmapFactory.decodeResource(resources,wallpaperId)
            manager.setBitmap(bitmap)
            manager.suggestDesiredDimensions(wallpaperSize.x, wallpaperSize.y)
            CustomIconUtils.setLockColor(bitmap)
            ImageUtils.setWallpaperId(this, bitmap)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Above API 32 a single rounded preview is sized after layout and the method returns early;
     * otherwise two tiles are shown, the bundled wallpaper and the current system wallpaper, with
     * one finish button.
     */
    private fun setupWallpaper() {
        val wallpaperId = SnakegameR.drawable.single_wallpaper
        val point =
            WallpaperPickerActivity.getDefaultWallpaperSize(windowManager)
        val screenWidth = point.x.toFloat()
        var screenHeightRatio = point.y * 1.0f / point.x
        if (Build.VERSION.SDK_INT > 32) {
            val cornerRadius = resources.displayMetrics.density * 4
            val api33 = findViewById<View>(R.id.api_33)
            api33.visibility = View.VISIBLE
            findViewById<View>(R.id.api_old).visibility = View.GONE
            val imgWallpaper = findViewById<ImageView>(R.id.wallpaper)
            // post runs after layout, when api33.height is measured; a height of 0 falls back to
            // sizing from the screen width.
            api33.post {
                val bitmap:Bitmap?
                if(api33.height > 0) {
                    // The ratio is capped at 2, so a 1080 x 2400 screen (2.22) uses 2 and a view
                    // 800 px high gets a 400 px wide preview.
                    screenHeightRatio = Math.min(2f,screenHeightRatio)
                    val params = api33.layoutParams as FrameLayout.LayoutParams
                    val size = api33.height
                    val width = (size / screenHeightRatio).toInt()
                    params.width = width
                    bitmap = ThumbnailUtils.extractThumbnail(
                        BitmapFactory.decodeResource(
                            resources,
                            wallpaperId
                        ), width, size
                    )
                }else {
                    val params = imgWallpaper.layoutParams as FrameLayout.LayoutParams
                    // With density 3 the radius is 12, so the width is 1080 - 60 = 1020 and an
                    // uncapped ratio of 2.22 gives a height of 2266.
                    val width = (screenWidth - 5 * cornerRadius).toInt()
                    val  height = (width * screenHeightRatio).toInt()
                    params.height = height
                    bitmap = ThumbnailUtils.extractThumbnail(
                        BitmapFactory.decodeResource(
                            resources,
                            wallpaperId
                        ), width, height
                    )
                }
                val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources,
                    bitmap)
                roundedBitmapDrawable.cornerRadius = cornerRadius
                imgWallpaper.setImageDrawable(roundedBitmapDrawable)
            }
            return
        }
        val imgWallpaper1 = findViewById<ImageView>(R.id.wallpaper_1)
        val imgWallpaper2 = findViewById<ImageView>(R.id.wallpaper_2)

        findViewById<Button>(R.id.btn_finish_wallpaper).setText(SnakegameR.string.ob_btn_finish)
        val check1 = findViewById<View>(R.id.selected_1)
        val check2 = findViewById<View>(R.id.selected_2)
        findViewById<View>(R.id.btn_finish).visibility = View.GONE
        findViewById<View>(R.id.api_33).visibility = View.GONE
        findViewById<View>(R.id.api_old).visibility = View.VISIBLE
        // The radius is 16 dp truncated to whole pixels; at density 2.75 it is 44, so a 1080 px
        // screen gives tiles (540 - 110) = 430 px wide and, at a ratio of 2.22, 955 px high.
        val cornerRadius = ((resources.displayMetrics.density * 16).toInt()).toFloat()
        val width = (screenWidth / 2f - 2.5f * cornerRadius).toInt()
        val height = (width * screenHeightRatio).toInt()
        try {
            val bitmapThumb = ThumbnailUtils.extractThumbnail(
                BitmapFactory.decodeResource(
                    resources,
                    wallpaperId
                ), width, height
            )

            val rd = RoundedBitmapDrawableFactory.create(resources, bitmapThumb)
            rd.cornerRadius = cornerRadius / 2f
            imgWallpaper1.setImageDrawable(rd)
            var layoutParams = imgWallpaper1.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = height
            imgWallpaper1.layoutParams = layoutParams
            val manager = WallpaperManager.getInstance(applicationContext)
            // The current wallpaper is read directly below API 23 and on API 23 to 32 only with
            // storage permission; otherwise the result is null. If reading throws, the built-in
            // wallpaper is used instead.
            val systemBitmap: Bitmap? = try {
                when {
                    Build.VERSION.SDK_INT < 23 -> {
                        Tool.drawableToBitmap(manager.drawable) as Bitmap
                    }
                    Build.VERSION.SDK_INT <= 32 && ActivityCompat.checkSelfPermission(
                        applicationContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED -> {
                        Tool.drawableToBitmap(manager.drawable) as Bitmap
                    }
                    else -> null
                }
            } catch (e: Exception) {
                Tool.drawableToBitmap(WallpaperManager.getInstance(this).builtInDrawable)
            }
            // Without a usable current wallpaper, the second tile repeats the bundled thumbnail at
            // half alpha.
            if (systemBitmap != null && !systemBitmap.isRecycled) {
                val bitmapSys = ThumbnailUtils.extractThumbnail(systemBitmap, width, height)
                val rdSys = RoundedBitmapDrawableFactory.create(resources, bitmapSys)
                rdSys.cornerRadius = cornerRadius / 2
                imgWallpaper2.setImageDrawable(rdSys)
            } else {
                imgWallpaper2.let {
                    it.alpha = 0.5f
                    it.setImageDrawable(rd)
                }
            }
            layoutParams = imgWallpaper2.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = height
            imgWallpaper2.layoutParams = layoutParams

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The first tile starts selected, matching updateWallpaper's default of true; each tile
        // listener clears the other's selection and check mark.
        imgWallpaper1.isSelected = true
        imgWallpaper1.setOnClickListener {
            it.isSelected = true
            updateWallpaper = true
            check1.visibility = View.VISIBLE
            check2.visibility = View.INVISIBLE
            imgWallpaper2.isSelected = false
        }
        imgWallpaper2.setOnClickListener {
            it.isSelected = true
            updateWallpaper = false
            check1.visibility = View.INVISIBLE
            check2.visibility = View.VISIBLE
            imgWallpaper1.isSelected = false
        }

    }

    /**
     * Preference key in the app preferences marking the intro as dismissed, written by open() and
     * read by shouldShowIntroScreen.
     */
    companion object {
        private const val INTRO_SCREEN_DISMISSED = "launcher.intro_screen_dismissed"
    }

    /**
     * Both PermissionUtils handler hooks return false.
     */
    override fun onRequestPermissionsResultHandle(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        return false
    }

    override fun onActivityResultHandle(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }
}
