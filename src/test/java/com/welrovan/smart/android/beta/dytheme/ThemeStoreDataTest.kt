/*
 * Robolectric tests run the theme store's API client, repositories and database against a local
 * theme server. One class rule starts that server for the whole class, so server-side counts carry
 * over between tests. setUp resets the client and the database singleton and reports a Wi-Fi
 * network, so each test begins as a fresh, online install. Each test must call ApiService.initAct
 * to register a uuid, which is kept in the "dyThemeApp" preferences. Checks compare the client's
 * results with the server's own records of users, likes and downloads, read before and after each
 * action.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The theme store's data layer, against the local theme server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeStoreDataTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // each test starts as a fresh install: no client, no database
        ApiService.apiService = null
        // The database singleton is held in a private static field named instance. Setting it to
        // null through reflection (null receiver, since it is static) makes the next access build
        // a new database.
        DyThemesDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        DyThemeRepository.getInstance().dispose(true)
        DyWallpaperRepository.getInstance().dispose(true)
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // Robolectric's ConnectivityManager shadow gives the active network Wi-Fi capabilities, so
        // online checks in the client pass.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
    }

    /**
     * Empty string until initAct has stored a uuid; the !! only satisfies the nullable return type
     * of getString.
     */
    private fun uuid() = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE).getString("uuid", "")!!

    /**
     * Turns the repository's callback download into a blocking call. The progress callback is
     * ignored, and the result callback stores the ok flag with the path. The loop idles the main
     * looper every 20 ms for at most 20 s, so callbacks posted to the main thread can run. After a
     * timeout, result is still null and result!! throws, failing the test.
     */
    private fun <T> download(repository: DyRepository<T>, item: T, unpack: Boolean): String? {
        var result: Pair<Boolean, String?>? = null
        repository.download(context, item, unpack, {}) { ok, path -> result = ok to path }
        val end = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The path only counts on success: (true, "/dir") gives "/dir", and (false, "/dir") gives
        // null.
        return result!!.second.takeIf { result!!.first }
    }

    @Test
    fun registersLoadsSearchesLikesAndDownloads() = runBlocking {
        assertTrue(ApiService.initAct(context))
        assertTrue(themeServer.server.hasUser(uuid()))

        val themes = DyThemeRepository.getInstance()
        var mastersLoaded = false
        // The flag is asserted right after the call, so the test relies on loadMasters calling
        // back before it returns.
        themes.loadMasters(context) { mastersLoaded = it }
        assertTrue(mastersLoaded)
        assertEquals(listOf("Abstract", "Nature"), themes.getTopCategories().map { it.name })
        assertEquals(setOf("Ocean", "Sunset"), themes.getAllTopItems().map { it.name }.toSet())

        val pages = ArrayList<List<DyThemeEntity>>()
        // Only callbacks flagged latest are kept. After the first load the last kept list has 2
        // themes and more can load. After the second it has 3, no more can load, and the database
        // holds 3 themes.
        themes.loadItems(context) { items, latest -> if (latest) pages.add(items) }
        assertEquals(2, pages.last().size)
        assertTrue(themes.canLoadMoreItem())
        themes.loadItems(context) { items, latest -> if (latest) pages.add(items) }
        assertEquals(3, pages.last().size)
        assertFalse(themes.canLoadMoreItem())
        assertEquals(3, themes.database.dyThemesDao().getAllThemes().size)

        val found = ApiService.searchThemeQuery(context, "studio", 1, 0).first
        assertEquals(setOf("Ocean", "Sunset"), found.map { it.name }.toSet())

        val ocean = themes.getItem(context, "com.welrovan.theme.ocean", "")!!
        // Counts are read before acting because the server is shared by every test in the class,
        // so only the change of 1 is checked.
        val likes = themeServer.server.likes("THEME", ocean.id)
        assertEquals(true, themes.likeItem(context, ocean))
        assertEquals(likes + 1, themeServer.server.likes("THEME", ocean.id))
        assertTrue(DyLocalPrefRepository.isLiked(context, TagType.Theme, ocean.id))

        val themeDir = File(download(themes, ocean, true)!!)
        assertTrue(File(themeDir, "theme.xml").isFile)
        assertTrue(DyLocalPrefRepository.isDownloadedThemeMain(context, ocean.packageName))
        assertEquals(2, DyLocalPrefRepository.loadPreviewThemeScreens(context, ocean.packageName).size)
        assertEquals(ocean.version, DyLocalPrefRepository.loadThemeVersion(context, ocean.packageName, 0))

        val wallpapers = DyWallpaperRepository.getInstance()
        wallpapers.loadMasters(context) {}
        // Wallpapers are looked up by their uuid string, after their master data has loaded, as
        // for themes.
        val aurora = wallpapers.getItem(context, "wp-7f3a1c20-aurora", "")!!
        val downloads = themeServer.server.downloads("WALLPAPER", aurora.id)
        // The returned path is not used, since unpack is false here. Success shows in the saved
        // download flag and in the server's count going up by 1.
        download(wallpapers, aurora, false)
        assertTrue(DyLocalPrefRepository.isDownloadedWallpaperMain(context, aurora.uuid))
        assertEquals(downloads + 1, themeServer.server.downloads("WALLPAPER", aurora.id))
    }

    @Test
    fun rejectedUserRegistersAgainAndRetries() = runBlocking {
        assertTrue(ApiService.initAct(context))
        val first = uuid()
        themeServer.server.forgetUsers()
        // 401: the client drops its uuid, registers again and repeats the request
        assertEquals(2, ApiService.getLatestThemes(context, 1).first.size)
        assertNotEquals(first, uuid())
        assertTrue(themeServer.server.hasUser(uuid()))
    }

    @Test
    fun refusedUserGetsNothingAndKeepsItsUuid() = runBlocking {
        assertTrue(ApiService.initAct(context))
        // With the uuid blocked, every call fails: likeTheme returns null and reports through its
        // message callback, and the like count stays. loadThemeMaster returns its error text, and
        // the uuid is not replaced, unlike after the 401 of the previous test.
        themeServer.server.block(uuid())
        var message: String? = null
        val likes = themeServer.server.likes("THEME", 1)
        assertNull(ApiService.likeTheme(context, 1, { message = it }))
        assertTrue(message!!.contains("Retry attempts exceeded"))
        assertEquals(likes, themeServer.server.likes("THEME", 1))
        assertEquals("Theme Master=> Retry attempts exceeded, Please try again", ApiService.loadThemeMaster(context, 0))
        assertTrue(themeServer.server.hasUser(uuid()))
    }

    @Test
    fun unreachableServerGivesEmptyResults() = runBlocking {
        assertTrue(ApiService.initAct(context))
        // The port is kept so that the finally block restarts the server where the other tests of
        // this class expect it.
        val port = themeServer.server.port()
        themeServer.server.stop()
        try {
            // With nothing to reach, the latest themes come back as an empty list paired with 1,
            // and getThemes reports through the third parameter of its callback.
            assertEquals(emptyList<DyThemeEntity>() to 1, ApiService.getLatestThemes(context, 1))
            var error: String? = null
            ApiService.getThemes(context, 1, 0L, { _, _, e -> error = e })
            assertTrue(error!!.contains("Retry attempts exceeded"))
            // registering fails too, so no client is made
            ApiService.apiService = null
            // Clearing the preferences drops the stored uuid, so initAct has to register again and
            // returns false when it cannot.
            context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE).edit().clear().commit()
            assertFalse(ApiService.initAct(context))
        } finally {
            themeServer.server = startLocalThemeServer(port)
        }
    }

    @Test
    fun missingFileIsAFailedDownload() = runBlocking {
        // A file the server does not have must report false to the result callback and leave no
        // file behind.
        val file = File(context.cacheDir, "missing.zip")
        var done: Boolean? = null
        ApiService.downloadFile("http://127.0.0.1:${themeServer.server.port()}/files/themes/missing.zip", file, { _, _ -> }) { done = it }
        assertEquals(false, done)
        assertFalse(file.exists())
    }

    companion object {
        @ClassRule
        @JvmField
        val themeServer = LocalThemeServerRule()
    }
}
