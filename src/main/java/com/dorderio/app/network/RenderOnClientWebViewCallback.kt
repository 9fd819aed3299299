/*
 * Bridges JavaScript callbacks from the client-side rendering WebView to the download service and
 * decides when the current page is ready to render. Image load results go through
 * DownloadProjectService.onImageLoaded, which also receives this callback and the shared counters.
 * The page's load event records the current URI in loadedUris and runs checkWebViewRendered on the
 * service's background scope. Once no error is flagged, no images remain and the URI has loaded,
 * the page is handed to renderWebViewPage with a RenderedPageCallback. That callback receives the
 * same Ref holders, sets and arrays, so changes made here are visible to it.
 */
package com.dorderio.app.network

import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.dorderio.app.model.PageSvgData
import com.dorderio.app.model.Project
import com.dorderio.app.model.PrintOrder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.backgroundDispatcher
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RenderOnClientWebViewCallback(
    private val lock: Mutex,
    private val loadedUris: MutableSet<String>,
    private val loadingUri: Ref.ObjectRef<String>,
    private val checkJob: Ref.ObjectRef<Job?>,
    private val webViewError: Ref.BooleanRef,
    private val imagesLeft: Ref.IntRef,

    private val renderedUris: MutableSet<String>,
    private val pages: IntArray,
    private val loadingIndexInPages: Ref.IntRef,
    private val project: Project,
    private val service: DownloadProjectService,
    private val format: Format,
    private val splitPages: Boolean,
    private val combinePages: Boolean,
    private val webView: Ref.ObjectRef<WebView?>,
    private val intent: Intent,
    private val requestId: String,
    private val fileName: String,

    private val svgDataForPage: Map<Long, PageSvgData>,
    private val title: String?,
    private val loadedSvgs: Ref.BooleanRef,
    private val fontSources: Ref.IntRef,
    private val waitingFonts: Ref.IntRef,
    private val imageUrlsToReplace: Ref.IntRef,
    private val waitingUrlReplacements: Ref.IntRef,
    private val inProgressSnackbarWasShown: Ref.BooleanRef,

    private val progressUpdated: BooleanArray,
    private val files: MutableList<File>,
    private val startTime: Long,
    private val suffix: String?,
    private val printOrder: PrintOrder?,
    private val durationMs: Long
) : DownloadProjectService.RenderOnClientCallback {
    /**
     * The error flag and image count are read while holding the lock, but loadedUris is checked
     * after the lock is released. All three conditions must hold before rendering starts.
     */
    override suspend fun checkWebViewRendered() {
        if (lock.withLock {
                // Uses a less-than-one test, so a count of zero or below passes.
                !webViewError.element && imagesLeft.element < 1
        } && loadedUris.contains(loadingUri.element)) {
            // Cancels the job held in checkJob, if any, before the page is rendered.
            checkJob.element?.cancel()

            onWebViewRendered()
        }
    }

    /**
     * Methods marked JavascriptInterface are called by the WebView on its bridge thread, so the
     * work is moved onto the service scope.
     */
    @JavascriptInterface
    fun onImageLoadSuccess() {
        onImageLoaded(true)
    }

    @JavascriptInterface
    fun onImageLoadFail() {
        onImageLoaded(false)
    }

    /**
     * The returned Job is not kept. The shared lock, counters and this callback are passed along
     * so the image bookkeeping uses the same state.
     */
    private fun onImageLoaded(success: Boolean) = service.scope.launch(backgroundDispatcher()) {
        DownloadProjectService.onImageLoaded(
            success,
            service,
            requestId,
            intent,
            project,
            lock,
            this@RenderOnClientWebViewCallback,
            webViewError,
            webView,
            imagesLeft
        )
    }

    @JavascriptInterface
    fun onPageLoaded() {
        ErrorReporter.log("Client rendering onPageLoaded(), ${ imagesLeft.element } images left")

        // The URI is recorded before the check is launched, so checkWebViewRendered can see that
        // this URI has loaded.
        loadedUris.add(loadingUri.element)
        service.scope.launch(backgroundDispatcher()) {
            checkWebViewRendered()
        }
    }

    private suspend fun onWebViewRendered() {
        // Records that this URI has reached rendering. The set is also passed on to
        // RenderedPageCallback.
        renderedUris += loadingUri.element

        val pageIndexInDocument = pages[loadingIndexInPages.element]
        val page = project.pages[pageIndexInDocument]

        ErrorReporter.log("Client rendering finished loading WebView for page $pageIndexInDocument - ${loadingUri.element}")

        // Places progress halfway through this page's share of the total. For example, index 1 of
        // 4 pages gives (1 + 0.5) / 4 = 0.375.
        val progress = (loadingIndexInPages.element + .5f) / pages.size

        updateProgress(
            service,
            requestId,
            loadedSvgs,
            svgDataForPage,
            pages,
            fontSources,
            waitingFonts,
            imageUrlsToReplace,
            waitingUrlReplacements,
            inProgressSnackbarWasShown,
            progressUpdated,
            project,
            progress,
            "loaded WebView for page $pageIndexInDocument, now rendering"
        )

        // Because && binds tighter than ||, this reads (not PDF and not split) or one page or
        // combined. For example, a PDF with splitPages, three pages and no combining gives false.
        val singleDocument = format != Format.PDF && !splitPages || pages.size == 1 || combinePages

        // If the WebView reference has already been cleared, the method stops here without
        // rendering the page.
        val webView = webView.element ?: return

        // getValue throws if svgDataForPage has no entry for this page's id.
        service.renderWebViewPage(
            webView,
            intent,
            requestId,
            format,
            fileName,
            project,
            pageIndexInDocument,
            svgDataForPage.getValue(page.id).forPage(page),
            title,
            singleDocument,
            RenderedPageCallback(
                files,
                service,
                loadingIndexInPages,
                pages,
                format,
                pageIndexInDocument,
                page,
                requestId,
                singleDocument,
                this.webView,
                startTime,
                intent,
                suffix,
                printOrder,
                project,
                loadedSvgs,
                svgDataForPage,
                fontSources,
                waitingFonts,
                imageUrlsToReplace,
                waitingUrlReplacements,
                inProgressSnackbarWasShown,
                progressUpdated,
                loadingUri,
                imagesLeft,
                checkJob,
                durationMs,
                renderedUris,
                lock,
                webViewError
            )
        )
    }

}
