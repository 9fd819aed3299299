/*
 * Shows an exported-file notification, flagged as a zip when the URL ends in ".zip" or the export
 * format is multi-page.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.FileNotificationService

suspend fun notifyExportedFile(exportedUrl: String, targetFileName: String, exportFormat: ExportFormat) {
    FileNotificationService.showNotification(
        exportedUrl,
        targetFileName,
        isZip = exportedUrl.endsWith(".zip") || exportFormat.isMultiPage
    )
}
