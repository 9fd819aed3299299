/*
 * Hides a notification by cancelling its captured id through the given NotificationManager.
 */
package com.dorderio.app.network

import android.app.NotificationManager

internal class HideNotificationAction(private val notificationId: Int) : suspend (NotificationManager) -> Unit {
    override suspend fun invoke(m: NotificationManager) {
        m.cancel(notificationId)
    }
}
