/*
 * Acts on the final state of a PDF upload. On completion it saves URL and path mappings in
 * preferences, stores the upload and resolves the project. On failure or cancellation it sets the
 * shared failed flag, and other states are ignored.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.edit
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.storeUploadedPdf
import java.io.File
import kotlin.jvm.internal.Ref

internal fun PdfMergeService.handleUploadState(
    pdf: File,
    failed: Ref.BooleanRef,
    intent: Intent,
    projects: List<Project?>,
    project: Project?,
    state: FileUpload,
    projectsForMerge: MutableList<Project?>,
    reuploadedUrl: String,
    url: String,
    prefs: SharedPreferences,
    urls: MutableMap<Project?, String>,
    modified: Long
) {
    when (state) {
        FileUpload.COMPLETED -> {
            // Nothing is saved or resolved once checkCancelled, given projects.toString(), reports
            // the job as cancelled.
            if (!checkCancelled(projects.toString())) {
                prefs.edit {
                    // The file name is saved for the URL only when a name, title or folder
                    // override is set.
                    if (fileNameOverride != null || titleOverride != null || folderOverride != null) {
                        putString("prefsKeyNameForUrl_$url", pdf.name)
                    }

                    // An existing path for the URL is kept, while the reverse path-to-URL entry is
                    // always overwritten.
                    if (!prefs.contains("prefsKeyPdfFilePathForUrl_$url"))
                        putString("prefsKeyPdfFilePathForUrl_$url", pdf.path)

                    putString("prefsKeyUrlForPath_" + pdf.path, url)
                }
                storeUploadedPdf(this, project, url, pdf.path, modified, false, false, reuploadedUrl, prefs)
                onPdfUrlResolved(project, urls, projectsForMerge, failed, url)
            }
        }
        FileUpload.FAILED -> {
            failed.element = true
            notifyFailure(
                intent,
                projects.toString()
            )
        }
        FileUpload.CANCELED -> {
            failed.element = true
            checkCancelled(projects.toString())
        }
        else -> {}
    }
}
