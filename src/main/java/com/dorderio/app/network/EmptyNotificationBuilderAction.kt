/*
 * Supplies a notification builder action that leaves the builder it receives unchanged.
 */
package com.dorderio.app.network

import androidx.core.app.NotificationCompat

internal object EmptyNotificationBuilderAction : (NotificationCompat.Builder) -> Unit {
    override fun invoke(builder: NotificationCompat.Builder) {}
}
