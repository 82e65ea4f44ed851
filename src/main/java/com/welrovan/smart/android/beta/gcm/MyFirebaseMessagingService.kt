/*
 * Handles Firebase Cloud Messaging pushes and token refreshes. A message with a data payload is
 * read into a title, body, theme id, click target, type and two image links. If either link is
 * present, the bitmaps are fetched with Glide on a background coroutine before postNotification
 * builds and shows the notification; otherwise it is posted directly. postNotification chooses
 * where a tap leads: the theme screen with extras when an id is given, a view of an http click
 * target, or the launcher. A new token is sent to the backend in serviceScope, which onDestroy
 * cancels.
 */
package com.welrovan.smart.android.beta.gcm

import android.Manifest
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.android.launcher3.Utilities
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.welrovan.smart.android.beta.Launcher
import com.welrovan.smart.android.beta.R
import com.welrovan.smart.android.beta.common.Crash
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.utils.toValidBaseFileUrl
import com.welrovan.smart.android.beta.settings.ui.ThemesActivity
import com.welrovan.smart.android.beta.wizard.WelcomeWizard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Each service instance has its own scope, which onDestroy cancels. This stops token uploads
     * that are still running; a notification's image downloads run in a scope of their own.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO)
    companion object {

        private const val TAG = "MessagingService"

        // Lives in the companion so it needs only a Context, not a service instance.
        fun postNotification(
            context: Context,
            title: String,
            messageBody: String,
            icon: Bitmap?,
            image: Bitmap?,
            id: String,
            type: String?,
            click: String
        ) {
            // Returns without posting anything when Utilities.ATLEAST_T holds and
            // POST_NOTIFICATIONS has not been granted.
            if (Utilities.ATLEAST_T && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            // Any non-empty id routes the tap to ThemesActivity, picks the theme channel and uses
            // the theme launcher drawable as the fallback icon.
            val hasThemeId = id.isNotEmpty()
            var intent = Intent(
                context,
                if (hasThemeId) ThemesActivity::class.java else Launcher::class.java
            )
            // Cases: with no id, a click starting with http replaces the intent with a plain
            // ACTION_VIEW of that URI; with an id, any non-empty click becomes data on the
            // ThemesActivity intent; with no id and a non-http click, it becomes data on the
            // Launcher intent; an empty click leaves the intent unchanged.
            if (!hasThemeId && click.isNotEmpty() && click.startsWith("http")) {
                intent = Intent(Intent.ACTION_VIEW, Uri.parse(click))
            } else if (click.isNotEmpty()) {
                intent.data = Uri.parse(click)
            }
            if (hasThemeId) {
                intent.putExtra("ID", id)
                intent.putExtra("TYPE", type)
                intent.putExtra("FROM", "PROMO_NOTIFICATION")
            }

            // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TOP
            // reuses an existing instance of the target instead of stacking another.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_IMMUTABLE is required on Android 12 and later. ONE_SHOT lets the intent fire
            // only once. One request code per notification id, updated, so that each notification
            // opens its own message's extras.
            val pendingIntent = PendingIntent.getActivity(
                context, title.hashCode() /* Request code */, intent,
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT else PendingIntent.FLAG_ONE_SHOT) or PendingIntent.FLAG_UPDATE_CURRENT
            )
            // From Android 8 a builder needs a channel id, so theme notifications and plain
            // messages get separate channels, each with its own display name.
            val notificationBuilder: NotificationCompat.Builder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channelId = if (hasThemeId) WelcomeWizard.getNotificationChannelId(
                        context.applicationContext, "theme_notification", "Theme Recommendation"
                    ) else WelcomeWizard.getNotificationChannelId(
                        context.applicationContext, "message", "Important Message"
                    )
                    NotificationCompat.Builder(context, channelId)
                } else {
                    NotificationCompat.Builder(context.applicationContext)
                }

            // A null icon, for example after a failed download, falls back to a bundled drawable
            // chosen by whether an id is present.
            notificationBuilder.setLargeIcon(
                icon ?: BitmapFactory.decodeResource(
                    context.resources,
                    if (hasThemeId) com.welrovan.smart.android.beta.snakegame.R.drawable.app_launcher_theme else R.mipmap.ic_notification
                )
            )
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setContentInfo(messageBody)
            // Without an image the notification keeps the default style with only the title and
            // text.
            if (image != null) {
                notificationBuilder.setStyle(
                    NotificationCompat.BigPictureStyle().bigPicture(image)
                        .setBigContentTitle(title)
                        .setSummaryText(messageBody)
                )
            }
            notificationBuilder.setAutoCancel(true).setContentIntent(pendingIntent)
            val notificationManager = if (Utilities.ATLEAST_M) {
                context.getSystemService(NotificationManager::class.java)
            } else context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The notification id is title.hashCode(), so a later message with the same title
            // replaces the shown notification instead of adding a second one.
            notificationManager.notify(title.hashCode(), notificationBuilder.build())
        }
    }

    private suspend fun loadBitmap(link: String, w: Int, h: Int): Bitmap? {
        // Only links starting with http are fetched; an empty or relative link returns null
        // without touching Glide.
        if (link.isEmpty() || !link.startsWith("http")) {
            return null
        }
        return try {
            withContext(Dispatchers.IO) {
                // submit(w, h).get() blocks until Glide finishes, so this must stay off the main
                // thread. Any failure yields null, and the notification is then posted without
                // that bitmap.
                Glide.with(applicationContext).asBitmap().load(link).submit(w, h).get()
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Check if message contains a data payload.
        if (message.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + message.data)
            try {
                // Title and msg fall back to the notification part, then to an empty string, so a
                // data payload without these keys still posts, possibly with an empty title.
                val title = message.data["title"] ?: (message.notification?.title ?: "")
                val msg = message.data["msg"] ?: (message.notification?.body ?: "")
                val id = message.data["id"] ?: ""
                val clickAction = message.data["clickAction"] ?: ""
                // A path on the file server is made absolute; a missing key stays empty.
                val image =
                    (message.data["image"] ?: "").trim().toValidBaseFileUrl()
                val icon = (message.data["icon"] ?: "").trim().toValidBaseFileUrl()
                val type = message.data["type"] ?: ""
                // Records a PushNotification event through Crash for every data message before
                // anything is posted; an empty id is logged as "no_id".
                Crash.logEventTheme(
                    "PushNotification",
                    "MyFirebaseMessagingService",
                    id.ifEmpty { "no_id" })
                // When either link is present, posting waits for both downloads in the background.
                // Otherwise it posts at once on the calling thread. The service stops as soon as
                // this returns, so the downloads don't run in serviceScope, which it cancels.
                if (image.isNotEmpty() || icon.isNotEmpty()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        try {
                            // The icon is requested at 96 by 96 pixels. The big picture is
                            // requested at the screen width by half of it, for example 1080 by 540
                            // on a screen 1080 pixels wide. The two downloads run one after the
                            // other.
                            val iconBitmap = loadBitmap(icon, 96, 96)
                            val displayMetrics = applicationContext.resources.displayMetrics
                            val screenWidth = displayMetrics.widthPixels
                            val imageBitmap = loadBitmap(image, screenWidth, screenWidth / 2)
                            // loadBitmap turns its own failures into null, so this catch mainly
                            // sees errors from postNotification or the display metrics lookup.
                            postNotification(
                                this@MyFirebaseMessagingService,
                                title,
                                msg,
                                iconBitmap,
                                imageBitmap,
                                id,
                                type,
                                clickAction
                            )
                        } catch (e: Exception) {
                            Log.e("FCM", "Error while posting notification", e)
                        }
                    }
                } else {
                    try {
                        postNotification(
                            this@MyFirebaseMessagingService,
                            title,
                            msg,
                            null,
                            null,
                            id,
                            type,
                            clickAction
                        )
                    } catch (e: Exception) {
                        Log.e("FCM", "Error while posting notification", e)
                    }
                }
            } catch (e: Exception) {

            }
        } else {
            // A message with only a notification part is logged here and nothing is posted by this
            // method.
            message.notification?.let { notification ->
                try {
                    Log.d(
                        TAG,
                        "Message notification : " + notification.title + " - " + notification.body
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * The upload runs asynchronously, so the surrounding try catches only a failure to launch the
     * coroutine, not errors thrown inside updateFirebaseToken.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        try {
            serviceScope.launch {
                ApiService.updateFirebaseToken(applicationContext, token)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Cancelling first stops token uploads still in flight; super.onDestroy runs last even if
     * cancel throws.
     */
    override fun onDestroy() {
        try {
            serviceScope.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
