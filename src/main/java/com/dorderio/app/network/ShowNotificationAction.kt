/*
 * Posts the captured builder under the captured id. build() runs only at invocation, so changes
 * made to the builder before then still appear.
 */
package com.dorderio.app.network

import android.app.NotificationManager

import androidx.core.app.NotificationCompat

internal class ShowNotificationAction(private val notificationId: Int, private val notificationBuilder: NotificationCompat.Builder) : suspend (NotificationManager) -> Unit {
    override suspend fun invoke(m: NotificationManager) {
        m.notify(notificationId, notificationBuilder.build())
    }
}
