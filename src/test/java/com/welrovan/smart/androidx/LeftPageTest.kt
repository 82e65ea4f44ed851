/*
 * Tests the page left of home in news and game modes against a local HTTP server. Before each test
 * the remote config prefs point the trends and game info URLs at that server, and the network is
 * reported online; setOnline can then cut it. openLeftPage starts home through HomeTestBase and
 * scrolls to page 0, whose screen -1 holds the page. The game test moves the snake board forward
 * by looper time through step.
 */
package com.welrovan.smart.androidx

import android.app.AlertDialog
import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import com.welrovan.smart.android.beta.TestDevice
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import com.welrovan.smart.android.beta.snakegame.GameView
import com.welrovan.smart.android.beta.widget.ContentLeftPage
import com.welrovan.smart.android.beta.widget.R
import com.welrovan.smart.android.news.FullNewsActivity
import com.welrovan.smart.servers.NewsServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The left page as home joins it, against the local news server. */
@RunWith(RobolectricTestRunner::class)
class LeftPageTest : HomeTestBase() {

    @Before
    fun pointAtServer() {
        app = RuntimeEnvironment.getApplication()
        // Loopback with the port the server was given, since it is started on port 0.
        val base = "http://127.0.0.1:${server.address.port}"
        app.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE).edit()
            .putString("trends_url", "$base/trends").putString("game_info_url", "$base/gamezop/info").commit()
        setOnline(true)
    }

    private fun setOnline(online: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Offline clears both the active network info and its capabilities; online reports a Wi-Fi
        // transport.
        if (!online) shadowOf(cm).setActiveNetworkInfo(null)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, if (!online) null else ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
    }

    private fun openLeftPage(): ContentLeftPage {
        startHome()
        launcher.workspace.setCurrentItem(0, false)
        return launcher.workspace.getScreenWithId(-1).getChildAt(0) as ContentLeftPage
    }

    /**
     * Advances looper time 180 ms per step, so step(20) runs 3.6 s of game.
     */
    private fun step(times: Int) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(180L * times))

    @Test
    fun leftPageGameThemesAndSwitch() {
        runBlocking {
            // A stored theme named Ocean, so game mode's theme list has an entry to show.
            DyThemesDatabase.getDatabase(app).dyThemesDao().insertTheme(
                JSONObject("""{"id":1,"name":"Ocean","packageName":"com.welrovan.theme.ocean"}""").toDyTheme(1))
        }
        val page = openLeftPage()
        assertEquals(ContentLeftPage.MODE.NEWS, page.currentMode)
        page.findViewById<View>(R.id.fab_to_game).performClick()
        assertEquals(ContentLeftPage.MODE.GAME, page.currentMode)
        waitFor { page.findViewById<View>(R.id.news_layout).visibility == View.GONE && TestDevice.find(page, "Ocean") != null }

        // the snake game: start, move, eat an apple put before it, then run into the wall
        val game = page.findViewById<android.view.ViewGroup>(R.id.game_layout)
        val board = game.getChildAt(0) as GameView
        val play = game.getChildAt(1) as Button
        play.performClick()
        assertTrue(page.isGamePlaying)
        val head = Point(board.head)
        // Putting the apple just right of the head lets one step eat it, which gives score 10 and
        // length 4.
        ReflectionHelpers.setField(board, "apple", Point(head.x + 1, head.y))
        step(1)
        assertEquals(Point(head.x + 1, head.y), board.head)
        assertEquals(10, board.score)
        assertEquals(4, board.length)
        // Steered upward; 20 steps are taken as enough to reach the wall and end the game.
        board.steer(0, -1)
        step(20)
        assertTrue(board.isOver)
        assertFalse(page.isGamePlaying)
        assertEquals(View.VISIBLE, play.visibility)

        page.findViewById<View>(R.id.btn_side_more).performClick()
        assertEquals(ThemesActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // switching to news pauses a game in play
        play.performClick()
        page.findViewById<View>(R.id.fab_to_news).performClick()
        assertEquals(ContentLeftPage.MODE.NEWS, page.currentMode)
        assertFalse(page.isGamePlaying)
    }

    @Test
    fun newsFeedTrendsKeywordGameBannerAndOffline() {
        val page = openLeftPage()
        val trending = page.findViewById<android.view.ViewGroup>(R.id.trending)
        waitFor { trending.childCount == 6 } // its settings button and the server's five topics
        // Child 0 is the settings button, so child 2 is the second topic; its "2. " prefix is
        // stripped for the title extra.
        val topic = trending.getChildAt(2) as TextView
        topic.performClick()
        val keyword = shadowOf(app).nextStartedActivity
        assertEquals(FullNewsActivity::class.java.name, keyword.component!!.className)
        assertEquals(topic.text.removePrefix("2. "), keyword.getStringExtra("news_title"))
        assertTrue(keyword.getStringExtra("news_url")!!.startsWith("https://"))

        // the feed's game banner: the notice first, then the game page in the in-app browser
        val banner = page.findViewById<View>(R.id.fab_gamezop_banner)
        // The banner's tag becomes the game URL string once the game info has loaded from the
        // server.
        waitFor { banner.tag is String }
        banner.performClick()
        val notice = ShadowAlertDialog.getLatestDialog() as AlertDialog
        notice.findViewById<View>(R.id.btn_agree).performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(banner.tag, open.getStringExtra("news_url"))
        val browser = Robolectric.buildActivity(FullNewsActivity::class.java, open).setup().get()
        assertFalse(browser.supportActionBar!!.isShowing)
        assertEquals(banner.tag, shadowOf(browser.findViewById<WebView>(R.id.newswebview)).lastLoadedUrl)

        // With the network cut, the same tap shows a toast instead of the notice.
        setOnline(false)
        banner.performClick()
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
    }

    companion object {
        /**
         * Shared by every test in the class, started before the first and stopped after the last.
         */
        private lateinit var server: HttpServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the system pick a free port, which pointAtServer reads back.
            server = NewsServer.start(0)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop(0)
    }
}
