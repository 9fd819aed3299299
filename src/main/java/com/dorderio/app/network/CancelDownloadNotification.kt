/*
 * Cancels a download's notification, using the id NotificationService derives from the download
 * id's string form.
 */
package com.dorderio.app.network

import android.app.NotificationManager

fun cancelDownloadNotification(manager: NotificationManager, downloadId: Long) {
    manager.cancel(NotificationService.notificationIdFor(downloadId.toString()))
}
