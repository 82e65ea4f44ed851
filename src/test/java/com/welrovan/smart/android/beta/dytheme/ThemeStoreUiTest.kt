/*
 * Robolectric UI tests build the theme store's activities and fragments and drive them with
 * clicks, editor actions, popup menu items and broadcasts. What they show is checked against the
 * local theme server, which the class rule starts once. setUp resets the store through
 * resetThemeStore before each test. The tests share one pattern: start a screen, then poll it with
 * waitFor, which idles the main looper so posted work and server replies reach the views. Results
 * are read back through adapters, started intents, preferences, wallpaper state and the theme
 * settings provider.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.AlertDialog
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.welrovan.smart.android.beta.dytheme.adapter.DyListAdapter
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.fragment.AllThemesFragment
import com.welrovan.smart.android.beta.dytheme.fragment.AllWallpapersFragment
import com.welrovan.smart.android.beta.dytheme.fragmentx.DyProfileFragment
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.ApplyThemeActivity
import com.welrovan.smart.android.beta.dytheme.utils.ApplyWallpaper
import com.welrovan.smart.android.beta.settings.AppSettings
import com.welrovan.smart.android.beta.settings.ui.ThemeDetailsActivity
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import com.welrovan.smart.androidx.themepack.ThemeFactory
import com.welrovan.smart.android.beta.provider.DatabaseHandler
import com.welrovan.smart.android.beta.provider.ThemeSettingProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The theme store's screens against the local theme server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeStoreUiTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        resetThemeStore(context)
    }

    /**
     * Polls the condition every 20 ms for at most 20 s, idling the main looper in between. The
     * assert inside the loop fails the test with the waited-for label once time runs out.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The adapter's item type differs between themes and wallpapers, so it is cast to
     * DyListAdapter<Any>, a cast the compiler cannot check.
     */
    @Suppress("UNCHECKED_CAST")
    private fun names(activity: DySearchThemeActivity): List<String> {
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as DyListAdapter<Any>
        // Rows that are neither themes nor wallpapers are dropped, and names are sorted so
        // comparisons ignore order: rows Sunset, Ocean give [Ocean, Sunset].
        return (0 until adapter.itemCount).mapNotNull {
            when (val item = adapter.getItemAt(it)) {
                is DyThemeEntity -> item.name
                is DyWallpaperEntity -> item.name
                else -> null
            }
        }.sorted()
    }

    private fun search(type: TagType, queryType: QueryType?, query: String?, expected: List<String>) {
        // The type and query go in by enum name; query_type is left out when null.
        val intent = Intent().putExtra("type", type.name).putExtra("query", query)
        queryType?.let { intent.putExtra("query_type", it.name) }
        // setup() takes the activity through create, start and resume, so its loading begins at
        // once.
        val activity = Robolectric.buildActivity(DySearchThemeActivity::class.java, intent).setup().get()
        waitFor("$queryType $query") { names(activity) == expected }
    }

    /** The store's master data, loaded as the store does when it opens. */
    private fun openStore() = runBlocking {
        // runBlocking makes both loads finish before a detail screen is built.
        DyThemeRepository.getInstance().loadMasters(context) {}
        DyWallpaperRepository.getInstance().loadMasters(context) {}
    }

    private fun header(activity: BaseDetailActivity<*>): View {
        // Waits until the detail has its item and the list has laid out row 0, the header. Each
        // call looks the row up afresh, so tests call it again after every change instead of
        // keeping a view.
        waitFor("the header") { activity.itemModel != null && activity.recyclerView!!.findViewHolderForAdapterPosition(0) != null }
        return activity.recyclerView!!.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test
    fun storeShowsThreeTabsFromTheServerAndItsLists() {
        val activity = Robolectric.buildActivity(ThemesActivity::class.java).setup().get()
        // The tabs appear after the activity is set up, so the test waits for the themes tab
        // before reading the fragment list.
        waitFor("the tabs") { activity.supportFragmentManager.fragments.any { it is AllThemesFragment } }
        val fragments = activity.supportFragmentManager.fragments
        val themes = fragments.filterIsInstance<AllThemesFragment>().single()
        val wallpapers = fragments.filterIsInstance<AllWallpapersFragment>().single()
        assertEquals(1, fragments.filterIsInstance<DyProfileFragment>().size)
        // Each tab's sections fill from the server; both must hold a known item before anything is
        // clicked.
        waitFor("both tabs") {
            themes.recyclerAdapter.sections.any { s -> s.items.any { it.name == "Ocean" } } &&
                wallpapers.recyclerAdapter.sections.any { s -> s.items.any { it.name == "Aurora" } }
        }
        // a theme opens its detail; a pro theme too, once the rewarded-ad check lets it (no ad: it does)
        val grid = themes.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The grid child whose name matches is clicked. The started detail intent carries
        // skip_open only for the pro theme.
        for ((name, pro) in listOf("Ocean" to false, "Sunset" to true)) {
            (0 until grid.childCount).map { grid.getChildAt(it) }
                .first { it.findViewById<TextView?>(R.id.tv_theme_name)?.text == name }.performClick()
            // with ads in force (10 s after the app's start) the rewarded ad's "no fill" comes through the main looper
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            val detail = shadowOf(activity).nextStartedActivity
            assertEquals(ThemeDetailsActivity::class.java.name, detail.component!!.className)
            assertEquals(pro, detail.hasExtra("skip_open"))
        }

        // a category of the themes tab opens its list
        val category = themes.requireView().findViewById<android.view.ViewGroup>(R.id.lin_categories).getChildAt(0)
        category.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(QueryType.CATEGORY.name, open.getStringExtra("query_type"))
        @Suppress("UNCHECKED_CAST")
        val searchClass = Class.forName(open.component!!.className) as Class<DySearchThemeActivity>
        val categoryList = Robolectric.buildActivity(searchClass, open).setup().get()
        waitFor("the category's themes") { names(categoryList).isNotEmpty() }

        // Tag and color queries go in as Gson JSON of the entity read from the database: the Theme
        // tag and the Theme color fetched for id 1. The tag matches both themes and the color only
        // Ocean, while the author query is plain text.
        val tag = Gson().toJson(DyThemeRepository.getInstance().database.dyTagsDao().let { runBlocking { it.getTagsList(listOf(1), TagType.Theme) } }.single())
        search(TagType.Theme, QueryType.TAG, tag, listOf("Ocean", "Sunset"))
        val blue = Gson().toJson(runBlocking { DyThemeRepository.getInstance().database.dyColorsDao().getColorsList(listOf(1), TagType.Theme) }.single())
        search(TagType.Theme, QueryType.COLOR, blue, listOf("Ocean"))
        search(TagType.Wallpaper, QueryType.AUTHOR, "Sky Lab", listOf("Aurora"))
    }

    @Test
    fun themeNotificationOpensTheThemeInTheStore() {
        val intent = Intent().putExtra("ID", "com.welrovan.theme.ocean").putExtra("TYPE", "theme").putExtra("FROM", "PROMO_NOTIFICATION")
        val activity = Robolectric.buildActivity(ThemesActivity::class.java, intent).setup().get()
        var detail: Intent? = null
        // ThemesActivity starts the detail by itself from the ID, TYPE and FROM extras, so the
        // test polls for it. ID must reach the detail as pName and FROM as src.
        waitFor("the detail") { shadowOf(activity).nextStartedActivity?.also { detail = it } != null }
        assertEquals("com.welrovan.theme.ocean", detail!!.getStringExtra("pName"))
        assertEquals("PROMO_NOTIFICATION", detail!!.getStringExtra("src"))
    }

    @Test
    fun searchFindsMatchingThemes() {
        val activity = Robolectric.buildActivity(DySearchThemeActivity::class.java).setup().get()
        val field = activity.findViewById<EditText>(R.id.et_search)
        // Setting the text and then firing the search editor action starts the query; both studio
        // themes are expected.
        field.setText("studio")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the results") { names(activity) == listOf("Ocean", "Sunset") }
    }

    @Test
    fun themeDetailDownloadsAppliesLikesSharesAndDeletes() {
        openStore()
        val intent = Intent().putExtra("pName", "com.welrovan.theme.ocean").putExtra("src", "")
        val activity = Robolectric.buildActivity(ThemeDetailsActivity::class.java, intent).setup().get()
        val button = header(activity).findViewById<Button>(R.id.item_btn)
        // The button label shows the state: Download now before the download, Apply theme after
        // it, with the progress bar left at 100.
        assertEquals("Download now", button.text)
        button.performClick()
        waitFor("the download") { header(activity).findViewById<Button>(R.id.item_btn).text == "Apply theme" }
        assertEquals(100, header(activity).findViewById<ProgressBar>(R.id.item_download_progress).progress)
        assertTrue(DyLocalPrefRepository.isDownloadedThemeMain(context, "com.welrovan.theme.ocean"))

        // the Mine tab's "view all" lists the download
        val downloads = Robolectric.buildActivity(ViewAllActivity::class.java, Intent().putExtra("type", "Theme")).setup().get()
        waitFor("the downloads") { names(downloads) == listOf("Ocean") }

        header(activity).findViewById<View>(R.id.item_btn_like).performClick()
        // The like shows both in the item model and in the preferences, under id 1.
        waitFor("the like") { (activity.itemModel as DyThemeEntity).isLiked }
        assertTrue(DyLocalPrefRepository.isLiked(context, TagType.Theme, 1))

        // the Mine tab lists it among the downloads and the likes
        val store = Robolectric.buildActivity(DynamicThemesActivity::class.java).setup().get()
        waitFor("the Mine tab") {
            store.supportFragmentManager.fragments.filterIsInstance<DyProfileFragment>().singleOrNull()?.let { mine ->
                runCatching { listOf(mine.recyclerAdapterTheme, mine.recyclerAdapterLikedTheme).map { it.getItemAt(0)?.name } }.getOrNull()
            } == listOf("Ocean", "Ocean")
        }

        header(activity).findViewById<View>(R.id.item_btn_share).performClick()
        // The started intent wraps the share intent in EXTRA_INTENT; its text must contain
        // th-0c1d2e3f-ocean.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("th-0c1d2e3f-ocean"))

        activity.findViewById<View>(R.id.btn_menu).performClick()
        // Robolectric keeps the last shown popup, and its click listener is called directly with
        // the delete item. The download flag is cleared before this call returns, while the label
        // changes later.
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete))
        assertFalse(DyLocalPrefRepository.isDownloadedTheme(context, "com.welrovan.theme.ocean"))
        waitFor("the label") { header(activity).findViewById<Button>(R.id.item_btn).text == "Download now" }
    }

    @Test
    fun appliedStoreThemeIsInForce() {
        openStore()
        val themes = DyThemeRepository.getInstance()
        val ocean = runBlocking { themes.getItem(context, "com.welrovan.theme.ocean", "") }!!
        var downloaded = false
        themes.download(context, ocean, true, {}) { ok, _ -> downloaded = ok }
        waitFor("the download") { downloaded }
        // an older version on the device: the detail offers the update, downloads it, then applies it
        DyLocalPrefRepository.saveThemeVersion(context, ocean.packageName, ocean.version - 1)
        val detail = Robolectric.buildActivity(ThemeDetailsActivity::class.java, Intent().putExtra("pName", ocean.packageName)).setup().get()
        assertEquals("Update theme", header(detail).findViewById<Button>(R.id.item_btn).text)
        header(detail).findViewById<Button>(R.id.item_btn).performClick()
        waitFor("the update") { header(detail).findViewById<Button>(R.id.item_btn).text == "Apply theme" }
        header(detail).findViewById<Button>(R.id.item_btn).performClick()
        val apply = shadowOf(detail).nextStartedActivity
        // The apply intent is built into ApplyThemeActivity, which finishes after applying and
        // then starts the home screen.
        val applying = Robolectric.buildActivity(ApplyThemeActivity::class.java, apply).setup().get()
        waitFor("the theme in force") { applying.isFinishing }
        assertTrue(shadowOf(applying).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))

        // A theme in force shows in several places: the icon pack type, the theme pack's colors
        // and lock colors, a themed icon for the Settings app, and the provider's first row naming
        // the package.
        assertEquals("dy_theme", AppSettings.get(context).iconPackType)
        val pack = ThemeFactory.get(context).theme
        assertFalse(pack.isLight)
        assertEquals(0xFF1565C0.toInt(), pack.getColor("game_colorbgGame", 0))
        assertEquals(0xFF1565C0.toInt(), pack.lock.getColor("lock_control_bg", 0))
        val settings = ComponentName("com.android.settings", "com.android.settings.Settings")
        assertNotNull(pack.themeHelper.getThemedIcon(pack, settings, null, 0))
        context.contentResolver.query(ThemeSettingProvider.URI_THEMES, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(ocean.packageName, it.getString(0))
        }
    }

    @Test
    fun wallpaperDetailDownloadsAndSetsTheWallpaper() {
        openStore()
        val intent = Intent().putExtra("uuid", "wp-7f3a1c20-aurora")
        val activity = Robolectric.buildActivity(DyWallpaperDetailActivity::class.java, intent).setup().get()
        val button = header(activity).findViewById<Button>(R.id.item_btn)
        // The download turns the label into Set wallpaper. A second click sets the wallpaper,
        // which is checked against the system wallpaper id and then the applied mark.
        button.performClick()
        waitFor("the download") { header(activity).findViewById<Button>(R.id.item_btn).text == "Set wallpaper" }
        header(activity).findViewById<Button>(R.id.item_btn).performClick()
        waitFor("the wallpaper") {
            ApplyWallpaper.isCurrentWallpaper(context, "wp-7f3a1c20-aurora",
                android.app.WallpaperManager.getInstance(context).getWallpaperId(android.app.WallpaperManager.FLAG_SYSTEM))
        }
        waitFor("the applied mark") { header(activity).findViewById<View>(R.id.im_applied).visibility == View.VISIBLE }
    }

    @Test
    fun providerServesTheCurrentThemePackage() {
        var changed = false
        // The observer has no handler. The main looper is idled before the check so the provider's
        // change notification can arrive.
        context.contentResolver.registerContentObserver(ThemeSettingProvider.URI_THEMES, false, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                changed = true
            }
        })
        // setCurrentPackage must report 1, and the provider must then serve the package in the
        // first column of its first row.
        assertEquals(1, DatabaseHandler.getInstance(context).setCurrentPackage("com.welrovan.theme.ocean"))
        context.contentResolver.query(ThemeSettingProvider.URI_THEMES, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("com.welrovan.theme.ocean", it.getString(0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(changed)
    }

    @Test
    fun mineTabTakesBroadcastsBeforeItsView() {
        val errors = ArrayList<Throwable>()
        // Uncaught errors on the test thread are collected rather than ending the run, and there
        // must be none at the end.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors.add(e) }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mine = DyProfileFragment()
        // Capping the lifecycle at CREATED keeps the fragment without a view while the broadcasts
        // arrive.
        host.supportFragmentManager.beginTransaction().add(mine, null).setMaxLifecycle(mine, Lifecycle.State.CREATED).commitNow()
        for (action in listOf("THEME_DOWNLOAD", "WALLPAPER_DOWNLOAD", "WALLPAPER_UPDATE")) {
            // sendBroadcastSync delivers each action at once, on this thread, to the fragment's
            // receivers.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(Intent("com.dy.theme.action.ACTION_$action"))
        }
        // The fragment's reloads run as children of its lifecycleScope job; when none are left,
        // they have all finished.
        waitFor("the reloads") { mine.lifecycleScope.coroutineContext[Job]!!.children.none() }
        // The handler is removed so later tests on this thread get the default behaviour.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun offlineStoreShowsNoInternet() {
        // With no network, the store screen must show an alert with this message.
        setOnline(context, false)
        Robolectric.buildActivity(DynamicThemesActivity::class.java).setup()
        waitFor("the dialog") { ShadowAlertDialog.getLatestDialog() != null }
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals("No internet connection", shadowOf(dialog).message.toString())
    }

    companion object {
        /**
         * One local server serves the whole class, as in the data tests.
         */
        @ClassRule
        @JvmField
        val themeServer = LocalThemeServerRule()
    }
}
