/*
 * Converts the WebView's 0–100 load progress for the current page into overall download progress,
 * then waits for the document's load event through an injected script. progressFinishedUris
 * ensures each URI's completion is handled once, and later reports for it return at once. A
 * cancelled request destroys the shared WebView and clears its reference instead of reporting
 * progress.
 */
package com.dorderio.app.network

import android.webkit.WebView
import com.dorderio.app.activity.main.evaluateJs
import com.dorderio.app.model.PageSvgData
import com.dorderio.app.model.Project
import kotlin.jvm.internal.Ref

/** Reports the loading progress of the WebView for the current page and, once loading is complete, asks the page to call back when it has loaded. */
class WebViewProgressListener(
    private val progressFinishedUris: MutableSet<String>,
    private val loadingUri: Ref.ObjectRef<String>,
    private val webView: Ref.ObjectRef<WebView?>,
    private val webViewError: Ref.BooleanRef,
    private val service: DownloadProjectService,
    private val requestId: String,
    private val pages: IntArray,
    private val loadingIndexInPages: Ref.IntRef,
    private val loadedSvgs: Ref.BooleanRef,
    private val svgDataForPage: Map<Long, PageSvgData>,
    private val fontSources: Ref.IntRef,
    private val waitingFonts: Ref.IntRef,
    private val imageUrlsToReplace: Ref.IntRef,
    private val waitingUrlReplacements: Ref.IntRef,
    private val inProgressSnackbarWasShown: Ref.BooleanRef,
    private val progressUpdated: BooleanArray,
    private val project: Project
) : (Int) -> Unit {

    override fun invoke(progress: Int) {
        if (loadingUri.element in progressFinishedUris)
            return

        // Calls setActive(true) only while no WebView is held and no error has been flagged.
        if (webView.element == null && !webViewError.element)
            DownloadProjectService.setActive(true)

        // Clearing the reference after destroy means later code sees null and skips the WebView.
        if (service.isCancelled(requestId)) {
            webView.element?.destroy()

            webView.element = null
        } else if (!webViewError.element) {
            val pageIndexInDocument = pages[loadingIndexInPages.element]

            // Loading the WebView fills up to 45% of this page's share of the overall progress
            val p = (progress * 0.9f / 200 + loadingIndexInPages.element) / pages.size

            // For example, progress 100 on index 1 of 4 pages gives (0.45 + 1) / 4 = 0.3625, just
            // below the 0.375 that RenderOnClientWebViewCallback reports once the page has loaded.
            updateProgress(service, requestId, loadedSvgs, svgDataForPage, pages, fontSources, waitingFonts, imageUrlsToReplace, waitingUrlReplacements, inProgressSnackbarWasShown, progressUpdated, project, p,
                "loading WebView $progress% for page $pageIndexInDocument - ${loadingUri.element}")

            // The URI is marked finished before the script runs. The script calls
            // Android.onPageLoaded immediately if the document has already loaded, and otherwise
            // waits for its load event.
            if (progress >= 100) {
                progressFinishedUris += loadingUri.element
                webView.element?.evaluateJs("if(document.readyState === 'complete') { Android.onPageLoaded(); } else { window.addEventListener('load', function () { Android.onPageLoaded(); }, false); }")
            }
        }
    }

}
