/*
 * Robolectric tests deliver Firebase messaging intents to MyFirebaseMessagingService. They check
 * the notifications it posts and the push token the local theme server records for the registered
 * uuid. setUp grants the notification permission, clears the store client, sets a known GPS
 * location and reports Wi-Fi. Notifications are found by the hash of their title, and their
 * targets are the intents saved in their content PendingIntents. Token delivery is followed
 * through the pending_token_update flag in the "UserRemoteConfig" preferences.
 */
package com.welrovan.smart.android.beta.gcm

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessaging
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.LocalThemeServerRule
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Push messages: notifications from each message kind, and the token sent to the local theme server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushMessagesTest {
    private lateinit var context: Application
    /**
     * The token FirebaseMessaging reports, read once when the test instance is made; the offline
     * test sends it and expects the server to hold it.
     */
    private val token = FirebaseMessaging.getInstance().token.result

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ApiService.apiService = null
        // a known location, so that registering leaves no pending location update
        val lm = context.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER))
        setOnline(true)
    }

    /**
     * Offline is a network with no transport; online is one with Wi-Fi.
     */
    private fun setOnline(online: Boolean) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            if (online) shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        })
    }

    private fun uuid() = context.getSharedPreferences("dyThemeApp", Context.MODE_PRIVATE).getString("uuid", "")!!

    private fun pending() = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
        .getBoolean("pending_token_update", false)

    /**
     * Polls every 20 ms for at most 20 s while idling the main looper, then asserts the condition
     * once more so a timeout fails the test.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Builds the messaging intent with the given string extras and runs create and one
     * startCommand on a new service. The service is returned so a test can call onNewToken or
     * onDestroy on it.
     */
    private fun deliver(vararg extras: Pair<String, String>): MyFirebaseMessagingService {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT")
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * A notification's id is its title's hashCode, so a title gives its notification, or null when
     * none with that id was posted.
     */
    private fun posted(title: String): Notification? =
        shadowOf(context.getSystemService(NotificationManager::class.java)).getNotification(title.hashCode())

    private fun target(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun messagesPostNotificationsAndTokenReachesServer() = runBlocking {
        assertTrue(ApiService.initAct(context))
        // Delivering no extras only yields a service; onNewToken must then reach the server for
        // the current uuid.
        deliver().onNewToken("rotated-token")
        waitFor { themeServer.server.token(uuid()) == "rotated-token" }

        // a theme promo: images from the file server, opens the theme store with the theme's extras;
        // the service stops as soon as the message is handled, the images still come
        deliver("title" to "New theme", "msg" to "Ocean", "id" to "42", "type" to "theme", "clickAction" to "apply",
            "image" to "themes/com.welrovan.theme.ocean/promo.png", "icon" to "/themes/com.welrovan.theme.ocean/icon.png").onDestroy()
        waitFor { posted("New theme") != null }
        val promo = posted("New theme")!!
        assertEquals("theme_notification", promo.channelId)
        // the picture at the size asked for, the screen's width
        assertEquals(context.resources.displayMetrics.widthPixels, (promo.extras.get(Notification.EXTRA_PICTURE) as Bitmap?)?.width)
        target(promo).let {
            assertEquals(ThemesActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("42", "theme", "PROMO_NOTIFICATION"), listOf("ID", "TYPE", "FROM").map(it::getStringExtra))
            assertEquals(Uri.parse("apply"), it.data)
        }

        // a link opens the browser
        deliver("title" to "Read", "msg" to "News", "clickAction" to "https://example.org/a")
        // A link notification is read right after delivery, with no wait. It goes to the message
        // channel as an ACTION_VIEW of the link.
        val link = posted("Read")!!
        assertEquals("message", link.channelId)
        assertEquals(Intent.ACTION_VIEW, target(link).action)
        assertEquals(Uri.parse("https://example.org/a"), target(link).data)

        // anything else opens home; the notification payload fills in a missing title
        deliver("gcm.notification.title" to "Hello", "msg" to "Hi there")
        assertEquals(Launcher::class.java.name, target(posted("Hello")!!).component!!.className)

        // a notification-only message posts nothing
        deliver("gcm.notification.title" to "Silent", "gcm.notification.body" to "only logged")
        assertNull(posted("Silent"))
    }

    @Test
    fun eachThemeNotificationOpensItsOwnTheme() {
        deliver("title" to "Ocean", "msg" to "New", "id" to "com.welrovan.theme.ocean", "type" to "theme")
        deliver("title" to "Sunset", "msg" to "New", "id" to "com.welrovan.theme.sunset", "type" to "theme")
        assertEquals("com.welrovan.theme.ocean", target(posted("Ocean")!!).getStringExtra("ID"))
        assertEquals("com.welrovan.theme.sunset", target(posted("Sunset")!!).getStringExtra("ID"))
    }

    @Test
    fun tokenWithoutNetworkIsSentOnceNetworkIsBack() = runBlocking {
        assertTrue(ApiService.initAct(context))
        setOnline(false)
        // Offline, the token cannot be sent, so the service sets the pending flag instead.
        deliver().onNewToken(token)
        waitFor { pending() }

        // back online, the next start of the store client sends the token; only the server's answer clears the flag
        setOnline(true)
        // Clearing the client makes initAct run again. The flag must be cleared and the token
        // stored by the time it returns.
        ApiService.apiService = null
        assertTrue(ApiService.initAct(context))
        assertFalse(pending())
        assertEquals(token, themeServer.server.token(uuid()))
    }

    companion object {
        /**
         * One local server serves the whole class, so users and tokens recorded in one test remain
         * for the next.
         */
        @ClassRule
        @JvmField
        val themeServer = LocalThemeServerRule()
    }
}
