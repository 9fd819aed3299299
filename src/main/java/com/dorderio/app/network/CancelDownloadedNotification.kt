/*
 * Cancels the notification whose id NotificationService derives from the download id's decimal
 * string.
 */
package com.dorderio.app.network

import android.app.NotificationManager

internal fun NotificationManager.cancelDownloadedNotification(downloadId: Long) {
    cancel(NotificationService.notificationIdFor(downloadId.toString()))
}
