package com.dorderio.app.network

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.print.PrintAttributes
import android.webkit.CookieManager
import android.webkit.WebView
import com.dorderio.app.model.PageRenderData
import com.dorderio.app.model.PageSvgData
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.utilities.convertSize
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toSafeFileName
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// The on-device render of a design: each page's prepared SVG is loaded into an offscreen WebView,
// drawn to a picture or printed to PDF, and the files are handed on as the download.

/** The client render failed: the request falls back to the server's render. */
internal fun DownloadProjectService.onClientRenderingFailed(intent: Intent) {
    ErrorReporter.log("Client rendering failed, rendering on the server")
    handleRenderedIntent(intent)
}

/** Starts the request of [intent] again. */
internal fun DownloadProjectService.retry(intent: Intent) = handleRenderedIntent(intent)

/** Whether this is the first WebView error of the render; the first drops and destroys the WebView. */
internal suspend fun checkWebViewError(webViewMutex: Mutex, webViewError: Ref.BooleanRef, webView: Ref.ObjectRef<WebView?>): Boolean {
    val view = webViewMutex.withLock {
        if (webViewError.element)
            return false
        webViewError.element = true
        webView.element.also { webView.element = null }
    }
    withContext(mainDispatcher) { view?.destroy() }
    return true
}

/** Expires the WebView's cookies for [url], so a retry connects afresh. */
internal fun clearCookies(url: String) {
    val manager = CookieManager.getInstance()
    manager.getCookie(url)?.split(';')?.forEach { cookie ->
        manager.setCookie(url, cookie.substringBefore('=').trim() + "=; Max-Age=0")
    }
    manager.flush()
}

/**
 * The render's progress in the request's notification: until the pages' SVGs are loaded, the share
 * of fonts and image links prepared; then [progress] over the pages. [tag] says what was done.
 */
internal fun updateProgress(
    service: DownloadProjectService,
    requestId: String,
    loadedSvgs: Ref.BooleanRef,
    @Suppress("UNUSED_PARAMETER") svgDataForPage: Map<*, PageSvgData?>,
    pages: IntArray,
    fontSources: Ref.IntRef,
    waitingFonts: Ref.IntRef,
    imageUrlsToReplace: Ref.IntRef,
    waitingUrlReplacements: Ref.IntRef,
    inProgressSnackbarWasShown: Ref.BooleanRef,
    @Suppress("UNUSED_PARAMETER") progressUpdated: BooleanArray,
    project: Project,
    progress: Float,
    tag: String
) {
    if (service.isCancelled(requestId))
        return
    val shown = if (loadedSvgs.element) progress else {
        val total = fontSources.element + imageUrlsToReplace.element
        if (total == 0) progress else (total - waitingFonts.element - waitingUrlReplacements.element).toFloat() / total
    }
    ErrorReporter.debug("Client rendering ${pages.size} pages at ${(shown * 100).roundToInt()}%: $tag")
    inProgressSnackbarWasShown.element = true
    service.showRenderProgress(requestId, project.title, (shown.coerceIn(0f, 1f) * 100).roundToInt())
}

/** Where page [page] of [project] is written: the downloads folder for a file handed on as it is, else the cache. */
internal fun DownloadProjectService.getOutputFile(
    requestId: String,
    project: Project,
    format: Format,
    page: Int,
    titleOverride: String?,
    toExternalFile: Boolean
): Pair<File, Uri?> {
    val name = (titleOverride ?: project.title).toSafeFileName().ifEmpty { project.id }
    return if (toExternalFile) format.createOutputFile(this, "$name-${page + 1}")
    else File(cacheDir, "render-$requestId-${page + 1}.${format.extension}") to null
}

/** [value] in [unit] as pixels at [pixelsPerInch] (a pixel is 1/96 inch). */
private fun pixels(value: Float, unit: String, pixelsPerInch: Float): Float =
    if (unit == "px") value / 96f * pixelsPerInch else value.convertSize(unit, pixelsPerInch)

/** Writes the page loaded in [webView] as [format]: printed to PDF, or drawn as a picture; [callback] gets the file, null on failure. */
internal suspend fun DownloadProjectService.renderWebViewPage(
    webView: WebView,
    intent: Intent,
    requestId: String,
    format: Format,
    quality: String,
    project: Project,
    page: Int,
    dimensions: PageRenderData,
    titleOverride: String?,
    toExternalFile: Boolean,
    callback: suspend (File?) -> Unit
) {
    if (format.extension == Format.PDF.extension) {
        renderPdf(webView, intent, requestId, project, page, dimensions, titleOverride, toExternalFile, callback)
        return
    }
    val bitmap = withContext(mainDispatcher) {
        Bitmap.createBitmap(webView.width.coerceAtLeast(1), webView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { webView.draw(Canvas(it)) }
    }
    val file = try {
        withContext(ioDispatcher) {
            renderBitmapToFile(this@renderWebViewPage, requestId, project, format, page, titleOverride, toExternalFile, bitmap, quality)
        }
    } catch (e: IOException) {
        ErrorReporter.logError("Client rendering WebView bitmap write failed", e)
        null
    }
    callback(file)
}

/** Prints the page loaded in [webView] to a one-page PDF of the page's size ([pdfFile] again on a retry). */
internal suspend fun DownloadProjectService.renderPdf(
    webView: WebView,
    intent: Intent,
    requestId: String,
    project: Project,
    page: Int,
    dimensions: PageRenderData,
    titleOverride: String?,
    toExternalFile: Boolean,
    callback: suspend (File?) -> Unit,
    retryAttempt: Int = 0,
    pdfFile: File? = null,
    externalUri: Uri? = null
) = withContext(mainDispatcher) {
    val service = this@renderPdf
    val (file, uri) = if (pdfFile != null) pdfFile to externalUri
        else getOutputFile(requestId, project, Format.PDF, page, titleOverride, toExternalFile)
    val mils = { value: Float -> pixels(value, dimensions.unit, 1000f).roundToInt() }
    val attributes = PrintAttributes.Builder()
        .setMediaSize(PrintAttributes.MediaSize("page_$page", "Page ${page + 1}", mils(dimensions.size.width), mils(dimensions.size.height)))
        .setResolution(PrintAttributes.Resolution("render", "render", 300, 300))
        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
        .build()
    val adapter = webView.createPrintDocumentAdapter(file.nameWithoutExtension)
    val timeout = Ref.ObjectRef<Job?>()
    val writeResultCallback = RenderPdfWriteResultCallback(timeout, adapter, service, callback, file, retryAttempt, webView, intent,
        requestId, project, page, dimensions, titleOverride, toExternalFile, uri)
    ErrorReporter.debug("Client rendering WebView PDF printing layout start")
    adapter.onStart()
    adapter.onLayout(null, attributes, printCancellationSignal,
        LayoutResultCallback(service, timeout, adapter, writeResultCallback, uri, file, 30L, intent, callback), Bundle())
}

/** A page's file written (null when it failed): handed on to [onWebViewRendered] with the render's state. */
internal class RenderedPageCallback(
    private val files: MutableList<File>,
    private val service: DownloadProjectService,
    private val loadingIndexInPages: Ref.IntRef,
    private val pages: IntArray,
    private val format: Format,
    private val page: Int,
    private val projectPage: ProjectPage,
    private val requestId: String,
    private val renderDirectlyToExternalFile: Boolean,
    private val webView: Ref.ObjectRef<WebView?>,
    private val startTimeMs: Long,
    private val intent: Intent,
    private val shareToPackage: String?,
    private val printOrder: PrintOrder?,
    private val project: Project,
    private val loadedSvgs: Ref.BooleanRef,
    private val svgDataForPage: Map<Long, PageSvgData>,
    private val fontSources: Ref.IntRef,
    private val waitingFonts: Ref.IntRef,
    private val imageUrlsToReplace: Ref.IntRef,
    private val waitingUrlReplacements: Ref.IntRef,
    private val inProgressSnackbarWasShown: Ref.BooleanRef,
    private val progressUpdated: BooleanArray,
    private val loadingUri: Ref.ObjectRef<String>,
    private val waitingForImagesToLoadViaJs: Ref.IntRef,
    private val timeout: Ref.ObjectRef<Job?>,
    private val timeoutSeconds: Long,
    private val loadedUris: MutableSet<String>,
    private val webViewMutex: Mutex,
    private val webViewError: Ref.BooleanRef
) : suspend (File?) -> Unit {
    override suspend fun invoke(file: File?) = onWebViewRendered(
        file, files, service, requestId, loadingIndexInPages, pages, format, page, projectPage, renderDirectlyToExternalFile,
        webView, startTimeMs, intent, shareToPackage, printOrder, project, loadedSvgs, svgDataForPage, fontSources, waitingFonts,
        imageUrlsToReplace, waitingUrlReplacements, inProgressSnackbarWasShown, progressUpdated, loadingUri,
        waitingForImagesToLoadViaJs, timeout, timeoutSeconds, loadedUris, webViewMutex, webViewError
    )
}
