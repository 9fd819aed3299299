package com.dorderio.app

import android.app.NotificationManager
import android.content.Context
import com.dorderio.app.utilities.clearNotificationId
import com.onesignal.g2_2
import com.onesignal.p2_2

suspend fun NotificationManager.handleRemoteNotification(
    context: Context,
    notification: g2_2,
    notificationId: Int,
    notificationReceivedEvent: p2_2
) {
    val background = Dorderio.handleNotification(context, notification.C(), notification.i(), notification.e(), notificationId)

    // When handled in the background, b receives null; otherwise G()'s result, after
    // K(notificationId).
    notificationReceivedEvent.b(
        if (!background) {
            notification.G().apply {
                K(notificationId)
            }
        } else
            null
    )

    // Runs only when f() is outside -1..0: -2 or 1 qualify, -1 and 0 do not.
    if (background && (notification.f() < -1 || notification.f() > 0)) {
        clearNotificationId(notificationId)
        cancel(notificationId)
    }
}
