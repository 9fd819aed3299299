/*
 * Cancels the notification with the given id when invoked with a NotificationManager.
 */
package com.dorderio.app.network

import android.app.NotificationManager

internal class CancelIdAction(private val id: Int) : suspend (NotificationManager) -> Unit {
    override suspend fun invoke(m: NotificationManager) {
        m.cancel(id)
    }
}
