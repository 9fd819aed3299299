/*
 * Shows a single notification for all successful downloads, passing the keys joined and the values
 * joined with ", ".
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.FileNotificationService

suspend fun notifySuccessfulDownloads(successfulDownloads: Map<String, String>) =
    FileNotificationService.showNotification(successfulDownloads.keys.joinToString(), successfulDownloads.values.joinToString())
