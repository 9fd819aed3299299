/*
 * Given a NotificationManager, cancels the notification whose id was captured at construction.
 */
package com.dorderio.app.network

import android.app.NotificationManager

internal class CancelNotificationAction(private val notificationId: Int) : suspend (NotificationManager) -> Unit {
    override suspend fun invoke(m: NotificationManager) {
        m.cancel(notificationId)
    }
}
