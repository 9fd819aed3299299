/*
 * Finishes a PDF merge for a group of projects once the merged file, or null, arrives. With a
 * file, it registers a completed download and creates a project on a background dispatcher. It
 * then posts a cmdFileDownloaded event at progress 100 with an open action and tells the service
 * the batch finished. With null, it sends a failure notification with a contact action.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.gson
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.pdf.R
import java.io.File
import kotlinx.coroutines.withContext

class MergedPdfHandler(
    private val projects: List<Project>,
    private val service: PdfMergeService,
    private val intent: Intent,
    private val prefs: SharedPreferences
) : suspend (File?) -> Unit {
    override suspend fun invoke(file: File?) {
        if (file != null) {
            val uri = withContext(backgroundDispatcher()) {
                val title = resourceString(R.string.merge_pdfs)

                OnDownload.addCompletedDownload(
                    service, file,
                    title = title,
                    mimeType = "application/pdf"
                )
                // The last expression of the block, this project id, becomes the block's result.
                Project.createProject(file.path, prefs).id
            }
            // Both this event and notifyFinished use projects.toString() as the identifier.
            Event(
                "cmdFileDownloaded",
                ConversionStatus(
                    "cmdFileDownloaded", projects.toString(), 0, 100,
                    cancelled = false,
                    isOnlineAudio = true,
                    messageOverride = "${resourceString(R.string.finished)}\n${file.name}",
                    action = FileAction.OPEN,
                    existingFiles = gson.toJson(listOf(file.path), StringListTypeToken().type)
                )
            ).post()
            service.notifyFinished(projects.toString(), true)
        } else {
            // projects.first() throws NoSuchElementException on an empty list; otherwise the
            // notification is tied to the first project's id.
            service.sendNotification(
                intent, projects.first().id,
                formattedString(R.string.failed_to_process_s, "PDF"),
                action = FileAction.CONTACT
            )
        }
    }
}
