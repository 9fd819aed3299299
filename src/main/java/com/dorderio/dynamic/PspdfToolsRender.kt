/*
 * Chooses how to show a project's PDF. A local copy stored under the app directory is first
 * exported to a new user-facing file and then shown through updateDocumentView. Any other PDF goes
 * to openDocument. Both view calls run on the main dispatcher. On the local path, any failure
 * other than cancellation is logged, hides the toolbar and shows a toast.
 */
package com.dorderio.dynamic

import android.util.Log
import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.pdfExportLocation
import com.dorderio.core.base.Pager
import com.dorderio.core.base.appDirectory
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.log
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toast
import com.dorderio.core.util.useSuspending
import com.dorderio.pdf.R
import com.pspdfkit.PSPDFKit
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.renderPdf(
    project: Project,
    pdf: File,
    pager: Pager,
    documentDirty: Boolean,
    container: Int,
    toolbarCoordinatorId: Int,
    inspectorCoordinatorId: Int,
    formEditingId: Int,
    searchId: Int,
    outlineId: Int,
    pagesId: Int,
    audioId: Int
) {
    // The local path needs a non-http URL or a recorded local path, and the file must exist under
    // appDirectory. For example, an http URL with an empty localFilePath goes straight to
    // openDocument.
    if ((!project.fileUrl().isHttpUrl() || project.localFilePath().isNotEmpty()) && pdf.exists() &&
        pdf.path.startsWith(appDirectory.path)
    ) {
        try {
            PSPDFKit.ensureInitialized()
            val activity = pager.pagerActivity ?: pager.pagerFragment?.activity
            val (savedFile, savedUri) = activity?.let {
                // With no activity the pair is (null, null), so the export is skipped but the view
                // is still updated.
                Format.PDF.createFile(it, pdf.nameWithoutExtension, pdfExportLocation(it))
            } ?: Pair(null, null)

            if (savedFile != null) {
                val exported = pdf.inputStream().useSuspending {
                    exportDocument(
                        inputStream = it,
                        documentUri = savedUri,
                        pager = pager,
                        savedFile = savedFile,
                        project = project
                    )
                }
                // A false export result ends the call without updating the view and without any
                // error message.
                if (!exported) return
            }

            withContext(mainDispatcher) {
                updateDocumentView(
                    pager,
                    project,
                    documentDirty,
                    container,
                    toolbarCoordinatorId,
                    inspectorCoordinatorId,
                    formEditingId,
                    searchId,
                    outlineId,
                    pagesId,
                    audioId
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it isn't logged or toasted as a failure.
            throw e
        } catch (e: Throwable) {
            log(Log.ERROR, e)
            val activity = pager.pagerActivity
            if (activity != null) {
                activity.setToolbarVisibility(View.GONE)
            } else {
                (pager.pagerFragment as? ScreenFragment)?.setToolbarVisibility(View.GONE)
            }
            (pager.pagerActivity ?: pager.pagerFragment?.activity).toast(R.string.we_could_not_process_your_request_at_this_time)
        }
        // This return keeps the local path from falling through to openDocument, even after an
        // error.
        return
    }

    withContext(mainDispatcher) {
        openDocument(
            pager,
            project,
            documentDirty,
            container,
            toolbarCoordinatorId,
            inspectorCoordinatorId,
            formEditingId,
            searchId,
            outlineId,
            pagesId,
            audioId
        )
    }
}
