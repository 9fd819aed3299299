/*
 * Either flattens a PDF on the IO dispatcher before uploading it, or uploads it unchanged. Both
 * branches end in uploadPdf.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.pdfAnnotationsAndFormsFlattenedSuspend
import com.dorderio.core.base.getBoolean
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.withReferent

suspend fun PdfExportService.handleFile(
    file: java.io.File?,
    prefs: SharedPreferences,
    flatten: Boolean,
    project: Project,
    forConversion: Boolean,
    intent: Intent,
    url: String
) {
    // Flattening runs only when a file exists and the flag stored for this URL differs from
    // flatten. For example, a stored false with flatten true leads to flattening, while a null
    // file or a matching flag goes straight to upload.
    if (file != null && prefs.getBoolean("prefsKeyPdfFlattenedForUrl_$url") != flatten) {
        doAsync(dispatcher = ioDispatcher()) {
            val s = get()
            // A missing service leaves flattenedFile null, and that null is still passed on to
            // uploadPdf.
            val flattenedFile = if (s == null) {
                null
            } else {
                s.pdfAnnotationsAndFormsFlattenedSuspend(
                    file,
                    project.fileName(),
                    flattenAnnotations = flatten,
                    flattenRedactions = flatten,
                    flattenForms = flatten,
                    forConversion = forConversion,
                    prefs = prefs
                )
            }
            withReferent(this) { s2 -> uploadPdf(s2, intent, project, flattenedFile, flatten, forConversion, url, prefs) }
        }
    } else {
        uploadPdf(this, intent, project, file, flatten, forConversion, url, prefs)
    }
}
