package com.dorderio.app

import android.app.NotificationManager
import android.content.Context
import com.dorderio.app.utilities.clearNotificationId
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent

suspend fun NotificationManager.handleRemoteNotification(
    context: Context,
    notification: OSNotification,
    notificationId: Int,
    notificationReceivedEvent: OSNotificationReceivedEvent
) {
    val background = Dorderio.handleNotification(context, notification.additionalData, notification.title, notification.body, notificationId)

    // When handled in the background, complete receives null; otherwise a copy of the
    // notification under notificationId.
    notificationReceivedEvent.complete(
        if (!background) {
            notification.mutableCopy().apply {
                setAndroidNotificationId(notificationId)
            }
        } else
            null
    )

    // Runs only when the priority is outside -1..0: -2 or 1 qualify, -1 and 0 do not.
    if (background && (notification.priority < -1 || notification.priority > 0)) {
        clearNotificationId(notificationId)
        cancel(notificationId)
    }
}
