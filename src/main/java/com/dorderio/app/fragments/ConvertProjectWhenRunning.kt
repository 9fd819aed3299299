/*
 * Converts only active statuses, and only if the activity still runs after a short pause; after
 * conversion starts, it waits, then removes the status.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.activity.ToolbarActivity
import kotlinx.coroutines.delay

suspend fun ConvertFiles.convertProjectWhenRunning(
    status: ConversionStatus,
    activity: ToolbarActivity,
    convertAction: PdfConvertService.Action
) {
    val convertedProject = loadProject(status.source())
    if (status.isActive() && convertedProject != null) {
        // Short pause before checking that the activity is still running
        delay(100L)
        if (activity.running) {
            startConversion(convertAction, convertedProject)
            // The status is removed only when conversion started, and only after this one-second
            // wait.
            delay(1000L)
            removeStatus(status)
        }
    }
}
