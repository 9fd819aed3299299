/*
 * Handles the end of one page's client-side render: the rendered file is collected, progress is
 * reported, and the function either cancels the request, starts the next page, or finishes the
 * whole job. The Ref holders are state shared across calls, most importantly the index into pages
 * and the current WebView. On the final page the WebView is destroyed, and the result is either
 * handed straight to completeDownload or merged from all collected PDFs, with completion left to
 * PdfMergeCallback.
 */
package com.dorderio.app.network

import android.content.Intent
import android.webkit.WebView
import com.dorderio.app.StringBuilderLogger
import com.dorderio.app.model.PageSvgData
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.mergePdfFiles
import com.dorderio.core.util.ErrorReporter
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex

suspend fun onWebViewRendered(
    file: File?,
    files: MutableList<File>,
    downloadProjectService: DownloadProjectService,
    requestId: String,
    loadingIndexInPages: Ref.IntRef,
    pages: IntArray,
    format: Format,
    page: Int,
    projectPage: com.dorderio.app.model.ProjectPage,
    renderDirectlyToExternalFile: Boolean,
    webView: Ref.ObjectRef<WebView?>,
    startTimeMs: Long,
    intent: Intent,
    shareToPackage: String?,
    printOrder: PrintOrder?,
    project: Project,
    loadedSvgs: Ref.BooleanRef,
    svgDataForPage: Map<Long, PageSvgData>,
    fontSources: Ref.IntRef,
    waitingFonts: Ref.IntRef,
    imageUrlsToReplace: Ref.IntRef,
    waitingUrlReplacements: Ref.IntRef,
    inProgressSnackbarWasShown: Ref.BooleanRef,
    progressUpdated: BooleanArray,
    loadingUri: Ref.ObjectRef<String>,
    waitingForImagesToLoadViaJs: Ref.IntRef,
    timeout: Ref.ObjectRef<Job?>,
    timeoutSeconds: Long,
    loadedUris: MutableSet<String>,
    webViewMutex: Mutex,
    webViewError: Ref.BooleanRef
) {
    if (file != null) {
        files += file

        // Progress advances by one step per rendered page
        val progress =
            (loadingIndexInPages.element + 1f) / pages.size
        val tag = "rendered $format for page $page"
        updateProgress(
            downloadProjectService, requestId, loadedSvgs, svgDataForPage, pages, fontSources, waitingFonts,
            imageUrlsToReplace, waitingUrlReplacements, inProgressSnackbarWasShown, progressUpdated, project,
            progress, tag
        )
    }

    // A null file aborts the entire request through cancelRequest; files collected for earlier
    // pages are not passed on from here.
    if (file == null) {
        ErrorReporter.report("Client rendering failed to render $format for page $page with ID ${projectPage.id}")
        downloadProjectService.cancelRequest(requestId)
    } else if (++loadingIndexInPages.element < pages.size) {
        RenderOnClientCoroutine.loadNextUri(
            pages, loadingIndexInPages, project, loadingUri, svgDataForPage, waitingForImagesToLoadViaJs,
            webView, timeout, downloadProjectService, timeoutSeconds, loadedUris,
            requestId, intent, webViewMutex, webViewError
        )
    } else {
        StringBuilderLogger.appendAndLog(
            StringBuilder("Client rendering finished to render ").append(format).append(" for all pages"),
            if (renderDirectlyToExternalFile) ", trying to complete download request now" else ""
        )

        // Clearing the reference after destroy means anything reading it later sees null rather
        // than a destroyed WebView.
        webView.element?.destroy()
        webView.element = null

        if (renderDirectlyToExternalFile) {
            ErrorReporter.log("Client rendering completing download request after ${(System.currentTimeMillis() - startTimeMs) / 1000.0} seconds")
            // The last page's file supplies the path and name, while the full files list is passed
            // alongside it.
            downloadProjectService.completeDownload(
                intent,
                format,
                file.path,
                file.name,
                shareToPackage,
                printOrder,
                requestId,
                files
            )
        } else {
            val tag = "rendered $format for all pages, merging ${files.size} files"
            // Progress is forced to 1 before the merge starts, since the per-page value reaches 1
            // only on the last page.
            updateProgress(
                downloadProjectService, requestId, loadedSvgs, svgDataForPage, pages, fontSources, waitingFonts,
                imageUrlsToReplace, waitingUrlReplacements, inProgressSnackbarWasShown, progressUpdated, project,
                1f, tag
            )

            // The merge is tied to the service's pdfJob, and PdfMergeCallback receives the same
            // request details that completeDownload would otherwise get.
            mergePdfFiles(
                downloadProjectService, files, project.title, downloadProjectService.pdfJob,
                PdfMergeCallback(
                    startTimeMs, downloadProjectService, intent, format, shareToPackage,
                    printOrder, requestId
                )
            )
        }
    }
}
