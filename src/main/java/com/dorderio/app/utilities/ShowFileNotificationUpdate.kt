/*
 * Updates the file notification for targetUrl and sourceName, with its progress shown as
 * indeterminate.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.FileNotificationService

fun showFileNotificationUpdate(targetUrl: String, sourceName: String?) {
    FileNotificationService.updateNotification(
        targetUrl,
        sourceName,
        showIndeterminateProgress = true
    )
}
