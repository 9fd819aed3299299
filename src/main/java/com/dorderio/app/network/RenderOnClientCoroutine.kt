/*
 * Renders project pages on the client by loading each page's SVG into an offscreen-sized WebView,
 * one page at a time. invoke builds the WebView and wires it to a JavaScript bridge, a progress
 * listener and a WebViewClient, then starts the first page through loadNextUri. Those helpers
 * receive the same Ref cells (page index, loading URI, error flag, timeout job) and concurrent
 * sets, so a change made by one is seen by the others. The helpers are attached before the first
 * loadUrl so they are in place for its events. notifyWebViewError uses the shared mutex so only
 * one caller tears the WebView down.
 */
package com.dorderio.app.network

import android.content.Intent
import android.graphics.Color
import android.os.CancellationSignal
import android.view.View
import android.webkit.WebView
import com.dorderio.app.model.PageSvgData
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.convertSize
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.createWebView
import com.dorderio.core.util.fileToUri
import com.dorderio.core.util.log
import com.dorderio.core.util.setupWebView
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Most Ref parameters are mutable cells owned by the caller and passed on unchanged to the
 * helpers, so progress written by any of them is seen by all.
 */
internal class RenderOnClientCoroutine(
    private val service: DownloadProjectService,
    private val shareToPackage: String?,
    private val transparent: Boolean,
    private val webViewMutex: Mutex,
    private val pages: IntArray,
    private val project: Project,
    private val format: Format,
    private val zip: Boolean,
    private val split: Boolean,
    private val intent: Intent,
    private val requestId: String,
    private val quality: String,
    private val svgDataForPage: Map<Long, PageSvgData>,
    private val loadedSvgs: Ref.BooleanRef,
    private val fontSources: Ref.IntRef,
    private val waitingFonts: Ref.IntRef,
    private val imageUrlsToReplace: Ref.IntRef,
    private val waitingUrlReplacements: Ref.IntRef,
    private val inProgressSnackbarWasShown: Ref.BooleanRef,
    private val progressUpdated: BooleanArray,
    private val startTimeMs: Long,
    private val printOrder: PrintOrder?
) {
    /**
     * Returns right after the first page starts loading; everything after that is driven by the
     * WebView's callbacks.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Kept in an ObjectRef because notifyWebViewError sets it to null after destroying the
        // view, and every later access uses ?. to skip the gone view.
        val webView = Ref.ObjectRef<WebView?>().apply {
            element = createWebView(service)
        }

        // Starts at 0 and indexes into pages, not project.pages, so the first load renders
        // pages[0].
        val loadedUri = Ref.IntRef()
        // Empty until loadNextUri stores the URI of the page being loaded.
        val loadingUri = Ref.ObjectRef<String>().apply { element = "" }
        val filesToDelete = ArrayList<File>()

        // "wattpad" only when sharing to either Wattpad package, otherwise null; the value is
        // handed to the JavaScript callback.
        val mainUri = when (shareToPackage) {
            App.WATTPAD.packageName, App.WATTPAD_BETA.packageName -> "wattpad"
            else -> null
        }

        val webViewError = Ref.BooleanRef()
        val waitingForImagesToLoadViaJs = Ref.IntRef()

        // Concurrent sets, because they are reached from the JavaScript bridge thread as well as
        // from background coroutines.
        val loadedUris = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
        val failedSvgLoads = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
        val renderedSvgs = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
        // Filled by loadNextUri with the running timeout job so the other holders of this Ref can
        // reach it.
        val timeout = Ref.ObjectRef<Job?>()

        // Each run installs a new CancellationSignal on the service.
        service.cancellationSignal = CancellationSignal()

        // Page scripts see this callback under the global name "Android"; its 30L matches the
        // timeoutSeconds given to loadNextUri below.
        webView.element?.addJavascriptInterface(
            RenderOnClientWebViewCallback(
                webViewMutex,
                renderedSvgs,
                loadingUri,
                timeout,
                webViewError,
                waitingForImagesToLoadViaJs,
                loadedUris,
                pages,
                loadedUri,
                project,
                service,
                format,
                zip,
                split,
                webView,
                intent,
                requestId,
                quality,
                svgDataForPage,
                mainUri,
                loadedSvgs,
                fontSources,
                waitingFonts,
                imageUrlsToReplace,
                waitingUrlReplacements,
                inProgressSnackbarWasShown,
                progressUpdated,
                filesToDelete,
                startTimeMs,
                shareToPackage,
                printOrder,
                30L
            ),
            "Android"
        )

        webView.element?.setupWebView(
            progressListener = WebViewProgressListener(
                failedSvgLoads,
                loadingUri,
                webView,
                webViewError,
                service,
                requestId,
                pages,
                loadedUri,
                loadedSvgs,
                svgDataForPage,
                fontSources,
                waitingFonts,
                imageUrlsToReplace,
                waitingUrlReplacements,
                inProgressSnackbarWasShown,
                progressUpdated,
                project
            )
        )

        // Transparent output keeps the WebView see-through; otherwise pages render on white.
        webView.element?.setBackgroundColor(if (transparent) Color.TRANSPARENT else Color.WHITE)

        webView.element?.webViewClient = RenderWebViewClient(
            project = project,
            pageIndices = pages,
            pageIndex = loadedUri,
            service = service,
            requestId = requestId,
            intent = intent,
            webViewMutex = webViewMutex,
            webViewError = webViewError,
            webView = webView
        )

        // Throws if pages is empty, since loadNextUri reads pages[0].
        loadNextUri(
            pages = pages,
            pageIndex = loadedUri,
            project = project,
            loadingUri = loadingUri,
            svgDataForPage = svgDataForPage,
            waitingForImagesToLoadViaJs = waitingForImagesToLoadViaJs,
            webView = webView,
            timeout = timeout,
            service = service,
            timeoutSeconds = 30L,
            loadedUris = loadedUris,
            requestId = requestId,
            intent = intent,
            webViewMutex = webViewMutex,
            webViewError = webViewError
        )
    }

    // region Functions

    companion object {
        /** Loads the SVG of the page at [pageIndex] into the WebView, laid out at its size, and arms the load's timeout. */
        suspend fun loadNextUri(
            pages: IntArray,
            pageIndex: Ref.IntRef,
            project: Project,
            loadingUri: Ref.ObjectRef<String>,
            svgDataForPage: Map<Long, PageSvgData>,
            waitingForImagesToLoadViaJs: Ref.IntRef,
            webView: Ref.ObjectRef<WebView?>,
            timeout: Ref.ObjectRef<Job?>,
            service: DownloadProjectService,
            timeoutSeconds: Long,
            loadedUris: MutableSet<String>,
            requestId: String,
            intent: Intent,
            webViewMutex: Mutex,
            webViewError: Ref.BooleanRef
        ) {
            // pageIndex must be within pages; the value found there is itself an index into
            // project.pages.
            val page = pages[pageIndex.element]
            val projectPage = project.pages[page]

            // The file-to-URI conversion runs on the background dispatcher and the result is
            // stored for the timeout and the helpers.
            val uriN = withContext(backgroundDispatcher()) {
                projectPage.svgFile.fileToUri().toString()
            }
            loadingUri.element = uriN

            // getValue throws if the page has no SVG data entry.
            val svgData = svgDataForPage.getValue(projectPage.id)
            // Stores this page's timeout value from its SVG data in the shared cell.
            waitingForImagesToLoadViaJs.element = svgData.timeout

            val pageRender = svgData.forPage(projectPage)
            val size = pageRender.size

            // Both sizes pass through convertSize with the page unit and 300F, then round to the
            // nearest pixel, so 2549.6 becomes 2550.
            val widthPx = size.width.convertSize(projectPage.unit, 300F).roundToInt()
            val heightPx = size.height.convertSize(projectPage.unit, 300F).roundToInt()

            // Measuring with EXACTLY and laying out at (0, 0) gives the WebView exactly the page's
            // pixel size before the load starts.
            webView.element?.let { view ->
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY)
                )
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            }

            // Captured now so the timeout checks this load's URI even after loadingUri moves on to
            // a later page.
            val serviceName = loadingUri.element
            log("Client rendering about to load WebView for page $page")

            // Launched in the service's scope on the background dispatcher, and before loadUrl so
            // the timer covers the whole load.
            timeout.element = service.scope.launch(backgroundDispatcher()) {
                loadNextUriTimeout(
                    timeoutSeconds,
                    loadedUris,
                    serviceName,
                    service,
                    requestId,
                    intent,
                    webViewMutex,
                    webViewError,
                    webView
                )
            }

            webView.element?.loadUrl(loadingUri.element)
        }
    }

    /** @return whether this is the first WebView error */
    suspend fun notifyWebViewError(
        webViewMutex: Mutex,
        webViewError: Ref.BooleanRef,
        webView: Ref.ObjectRef<WebView>
    ): Boolean {
        // The lock makes the check and set of webViewError one step, so concurrent failures
        // destroy the WebView once; later callers get false.
        webViewMutex.withLock {
            if (webViewError.element)
                return false

            webViewError.element = true
            webView.element?.destroy()
            webView.element = null
            return true
        }
    }

    // endregion
}
