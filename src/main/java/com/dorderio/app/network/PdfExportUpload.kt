/*
 * Sends a project's PDF through the service under the project's upload file name. When the send
 * reports an uploaded URL, the project is stored as JSON in the intent before the service's upload
 * callback runs.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Project

suspend fun uploadPdf(
    service: PdfExportService,
    intent: Intent,
    project: Project,
    file: java.io.File?,
    flatten: Boolean,
    forConversion: Boolean,
    url: String,
    prefs: SharedPreferences
) {
    service.sendPdf(
        intent,
        project,
        file,
        project.uploadFileName(),
        flatten,
        forConversion,
        url,
        prefs
    ) { uploadedUrl ->
        intent.putExtra("argProject", project.toJson())
        PdfExportService.onPdfUploaded(service, intent, uploadedUrl, project)
    }
}
