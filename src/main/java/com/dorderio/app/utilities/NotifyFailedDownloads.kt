/*
 * Cancels a combined notification by joining all failed-download keys and all values with ", ",
 * e.g. "a, b".
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.FileNotificationService

suspend fun notifyFailedDownloads(failedDownloads: Map<String, String>) =
    FileNotificationService.cancel(failedDownloads.keys.joinToString(), failedDownloads.values.joinToString())
