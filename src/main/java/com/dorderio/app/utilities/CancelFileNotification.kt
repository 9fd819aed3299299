/*
 * Forwards the exported URL and target file name to FileNotificationService to cancel that
 * notification.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.FileNotificationService

suspend fun cancelFileNotification(exportedUrl: String, targetFileName: String) =
    FileNotificationService.cancel(exportedUrl, targetFileName)
