/*
 * Flattens a project's PDF on request, then uploads the result for the given URL. The service is
 * looked up from activityRef before flattening, and the upload then runs through withReferent with
 * the same reference.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.pdfAnnotationsAndFormsFlattenedSuspend
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.withReferent

suspend fun exportPdfAsync(
    activityRef: ActivityRef<PdfExportService>,
    project: Project,
    file: java.io.File,
    flattenAnnotations: Boolean,
    flattenRedactions: Boolean,
    flattenForms: Boolean,
    pages: IntArray?,
    forConversion: Boolean,
    prefs: SharedPreferences,
    intent: Intent,
    url: String
) {
    val s = activityRef.get()
    // If the service is no longer held, flattening is skipped and a null file goes on to the
    // upload.
    val flattenedFile = if (s == null) {
        null
    } else {
        s.pdfAnnotationsAndFormsFlattenedSuspend(
            file,
            project.fileName(),
            flattenAnnotations = flattenAnnotations,
            flattenRedactions = flattenRedactions,
            flattenForms = flattenForms,
            pages = pages,
            forConversion = forConversion,
            prefs = prefs
        )
    }
    // The flatten argument to uploadPdf is always false here, whatever the three flatten flags
    // were.
    withReferent(activityRef) { s2 -> uploadPdf(s2, intent, project, flattenedFile, false, forConversion, url, prefs) }
}
