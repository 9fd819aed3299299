package com.dorderio.app.network

import com.dorderio.app.utilities.ExportFormat
import com.dorderio.core.util.downloadManager
import java.io.File

private suspend fun PdfExportService.addSplitFilesToDownloads(splitFiles: Array<File>, format: ExportFormat) {
    val dm = downloadManager

    splitFiles.forEach {
        // Each split file becomes its own completed download, with the format's MIME type.
        OnDownload.addCompletedDownload(
            dm,
            it,
            description = format.label,
            mimeType = format.mimeType
        )
    }
}
