/*
 * Tries a PDF export of the project with Projects' PDF options and, if that fails, stores the
 * project in Projects' pending fields.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.tryExportPdf

internal class ExportAsPdf(private val projects: Projects) : (com.dorderio.app.model.Project) -> Unit {
    override fun invoke(project: com.dorderio.app.model.Project) {
        val format = ExportFormat.PDF
        // The pending fields are written only when tryExportPdf returns false; a true result
        // leaves them untouched.
        if (!projects.tryExportPdf(project, format, projects.pdfExportOptions())) {
            projects.pendingProject = project
            projects.pendingExportFormat = format
            // This flag is set false here, while ExportOrRequestPermission sets it true, so the
            // two kinds of pending entry can be told apart.
            projects.pendingForStoragePermission = false
        }
    }
}
