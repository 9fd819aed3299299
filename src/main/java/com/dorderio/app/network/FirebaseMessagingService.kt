/*
 * Turns each push that isn't silent and has a title or body into a system notification that opens
 * the redirect activity with the payload as extras. The notification is posted at once without a
 * large icon. When the message names a large icon, the same builder and notification id go to the
 * icon fetcher once the bitmap has been loaded. The MainScope this service delegates to is
 * cancelled when the service is destroyed.
 */
package com.dorderio.app.network

import android.app.Notification
import android.app.PendingIntent
import android.graphics.Bitmap
import android.os.Build
import com.dorderio.app.activity.NotificationRedirectActivity
import com.dorderio.app.utilities.isSilent
import com.dorderio.app.utilities.largeIconUrl
import com.dorderio.app.utilities.withNotification
import com.dorderio.core.base.resString
import com.dorderio.core.util.channelIdFor
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.pdf.R
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Receives the app's pushes: a Pinpoint payload is turned into a notification ([withNotification]) that opens
 * [NotificationRedirectActivity] with the payload; its large icon is added once fetched
 * ([FirebaseMessagingServiceIconFetcher]). Silent pushes show nothing.
 */
class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService(), CoroutineScope by MainScope() {

    override fun onMessageReceived(message: RemoteMessage) {
        if (message.isSilent) return

        // The icon URL is read from the received message before withNotification builds the
        // message that is shown.
        val largeIconUrl = message.largeIconUrl
        val shown = message.withNotification(this)
        val title = shown.notification?.title
        val body = shown.notification?.body
        // If there is neither a title nor a body, nothing is posted.
        if (title == null && body == null) return

        // The key is the message id, or, without one, the title and body joined by a newline. The
        // resulting id is also the PendingIntent request code.
        val notificationId = NotificationService.notificationIdFor(message.messageId ?: "$title\n$body")
        // The channel comes from the notification or falls back to "3.push", named by the
        // "channel_name" data or the app name.
        val channelId = channelIdFor(this, shown.notification?.channelId ?: "3.push", shown.data["channel_name"] ?: resString(R.string.app_name))
        val intent = newIntentForClass<NotificationRedirectActivity>(this).putExtras(shown.toIntent())

        // Below Android O the builder takes no channel; that constructor is deprecated.
        @Suppress("DEPRECATION")
        val notificationBuilder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, channelId) else Notification.Builder(this))
            .setSmallIcon(R.drawable.ic_notifications_24dp)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(Notification.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(this, notificationId, intent, pendingIntentFlags()))
        notificationManager.notify(notificationId, notificationBuilder.build())

        // runBlocking holds the callback until the icon is loaded on the IO dispatcher. A load
        // failure gives a null icon, which is still passed on.
        if (largeIconUrl != null) runBlocking {
            val icon: Bitmap? = withContext(ioDispatcher()) { runCatching { Picasso.get().load(largeIconUrl).get() }.getOrNull() }
            FirebaseMessagingServiceIconFetcher(Mutex(), largeIconUrl, notificationBuilder, title, body, notificationId)(this@FirebaseMessagingService, icon)
        }
    }

    override fun onDestroy() {
        // The coroutine scope is cancelled before the service itself is torn down.
        cancel()
        super.onDestroy()
    }
}
