package com.dorderio.app

import android.app.NotificationManager
import android.content.Context
import androidx.core.content.getSystemService
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.addNotificationId
import com.dorderio.core.base.startedActivityCount
import com.dorderio.core.util.toast
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Decides where a push goes. While a screen of the app is up, the push is handled in the app: it
 * is news for the in-app notification centre (its count goes up and the screens that show it
 * refresh) and its text shows as a toast; true is returned and the tray gets nothing. Otherwise it
 * goes to the tray under [notificationId] (false).
 */
@Suppress("UNUSED_PARAMETER")
fun Dorderio.Companion.handleNotification(context: Context, data: JSONObject?, title: String?, body: String?, notificationId: Int): Boolean {
    if (startedActivityCount == 0) {
        addNotificationId(notificationId)
        return false
    }
    setNotificationCount(waitingNotificationCount + 1)
    Event("cmdNewNotifications").send()
    val text = listOfNotNull(title, body).joinToString("\n")
    if (text.isNotEmpty()) toast(context, text)
    return true
}

/**
 * The push service hands each push that arrives to this class (named in the manifest's
 * com.onesignal.NotificationServiceExtension), which hands it on to the app's handling.
 */
class NotificationServiceExtension : OneSignal.OSRemoteNotificationReceivedHandler {
    override fun remoteNotificationReceived(context: Context, event: OSNotificationReceivedEvent) {
        val notification = event.notification
        val manager = context.getSystemService<NotificationManager>() ?: return event.complete(notification)
        Dorderio.applicationScope.launch(Dispatchers.Main) {
            manager.handleRemoteNotification(context, notification, notification.androidNotificationId, event)
        }
    }
}
