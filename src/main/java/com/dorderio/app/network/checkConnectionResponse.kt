/*
 * Picks what to do with a project's PDF from the status code of its connection: reuse or download
 * on 200, reupload on 403, or resolve with an empty URL otherwise. It returns true only when a
 * download was started, whose completion then runs onPdfConverted. Every other branch returns
 * false after resolving or reuploading right away.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.downloadPdf
import java.io.File
import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref

internal suspend fun PdfMergeService.checkConnectionResponse(
    project: Project,
    projects: List<Project?>,
    failed: Ref.BooleanRef,
    intent: Intent,
    urls: MutableMap<Project?, String>,
    prefs: SharedPreferences,
    connection: HttpURLConnection?,
    statusCode: Int?
): Boolean {
    val pdf = File(project.localPdfPath())

    // Parse the connection status code.
    return when (statusCode) {
        HttpURLConnection.HTTP_OK -> {
            // Reuse the local file when it is already there, otherwise download it from the connection
            if (pdf.exists() && project.pages.isNotEmpty()) {
                onPdfUrlResolved(project, urls, projects, failed)
                false
            } else {
                downloadPdf(project, true, connection) {
                    onPdfConverted(project, failed, intent, projects, urls)
                }
                true
            }
        }
        // On 403 the local file is reuploaded, with the project's file URL passed as pngUrl.
        HttpURLConnection.HTTP_FORBIDDEN -> {
            val pngUrl = project.fileUrl()
            reuploadPdf(
                failed,
                this,
                prefs,
                project,
                urls,
                projects,
                intent,
                pdf,
                projects,
                pngUrl
            )
            false
        }
        else -> {
            // Any other code, including a null statusCode, resolves the project with an empty URL.
            onPdfUrlResolved(project, urls, projects, failed, "")
            false
        }
    }
}
