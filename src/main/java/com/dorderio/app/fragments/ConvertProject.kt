/*
 * Loads the project for the status source and starts converting it; when no project loads (null),
 * nothing happens.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.network.PdfConvertService

suspend fun ConvertFiles.convertProject(
    status: ConversionStatus,
    convertAction: PdfConvertService.Action
) {
    val convertedProject = loadProject(status.source())
    if (convertedProject != null) {
        startConversion(convertAction, convertedProject)
    }
}
