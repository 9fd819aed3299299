/*
 * Dismisses the notification with the given id through the context's notification manager.
 */
package com.dorderio.app.network.ws

import android.content.Context

import com.dorderio.core.util.notificationManager

internal suspend fun cancelPendingDesignNotification(context: Context, notificationId: Int) {
    context.notificationManager.cancel(notificationId)
}
