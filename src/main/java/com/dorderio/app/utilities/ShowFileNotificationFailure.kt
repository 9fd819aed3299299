/*
 * Reports a failure on the file notification for targetUrl, then always returns false.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.FileNotificationService

fun showFileNotificationFailure(targetUrl: String, sourceName: String?): Boolean {
    FileNotificationService.notifyFailure(targetUrl, sourceName)

    return false
}
