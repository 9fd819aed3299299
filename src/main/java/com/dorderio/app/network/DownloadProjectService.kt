package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.CancellationSignal
import android.util.SizeF
import com.dorderio.app.Dorderio
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.enqueueDownload
import com.dorderio.app.utilities.userPreferences
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingWithCallbacks
import com.dorderio.app.utilities.convertSize
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.localizedString
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.isNetworkAvailable
import com.dorderio.core.util.logException
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toSafeFileName
import com.dorderio.pdf.R
import java.io.File
import java.util.Collections
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONArray

/**
 * Downloads a design as a PDF, JPG or PNG file: the server renders the chosen pages
 * (submitorder/downloadfromeditor), the service waits until the file is ready and has the system's
 * download manager fetch it into Downloads, where DownloadReceiver hands it on (shown as downloaded,
 * or shared to [onSharePackage]'s app).
 * [active] while a download is under way.
 */
open class DownloadProjectService : NotificationService() {

    override val progressHeading: String
        get() = localizedString(R.string.preparing_file)

    public override fun handleIntent(intent: Intent) {
        val project = intent.getStringExtra(ARG_PROJECT)?.let(Project::fromJson)
        val format = Format.values().getOrNull(intent.getIntExtra(ARG_FORMAT, -1))
        val requestId = intent.getStringExtra(ARG_REQUEST_ID) ?: UUID.randomUUID().toString()
        if (project == null || format == null || project.pages.isEmpty()) {
            hideNotification(requestId, stopForeground = true)
            return
        }
        val pages = intent.getIntArrayExtra(ARG_PAGES)?.takeIf { it.isNotEmpty() } ?: project.pages.indices.toList().toIntArray()
        val zip = intent.getBooleanExtra(ARG_ZIP, false)
        val shareToPackage = intent.getStringExtra(ARG_SHARE_TO_PACKAGE)
        setActive(true)
        showProgressNotification(requestId, project.title, indeterminate = true)

        scope.launch {
            val url = renderOnServer(project, format, intent.getStringExtra(ARG_QUALITY) ?: format.quality,
                intent.getBooleanExtra(ARG_TRANSPARENT, false), pages, zip)
            if (url == null) {
                showDownloadFailed(intent, requestId, project, isNetworkAvailable())
                return@launch
            }
            pingForLinkThatIsGeneratingWithCallbacks(
                url, this@DownloadProjectService,
                keepPinging = { KeepPingingCheck(this, this, url, requestId).check() },
                onConnectionTrouble = { PingDownloadResumer(requestId).resumeWithIndex(this, it) }
            ) { success, isNetworkAvailable ->
                if (success)
                    downloadFile(intent, format, url, project, pages, zip, shareToPackage, requestId)
                else
                    showDownloadFailed(intent, requestId, project, isNetworkAvailable)
            }
        }
    }

    /** Has the server render [pages] (indices into the project's pages) and gives the URL the file will be at. */
    private suspend fun renderOnServer(project: Project, format: Format, quality: String, transparent: Boolean, pages: IntArray, zip: Boolean): String? {
        // The server renders a range of pages at the size of the first one.
        val page = project.pages[pages.minOrNull()!!]
        val body = FormBody.Builder().add("book_id", project.projectId)
            .add("forced_transparency", if (transparent) "y" else "n").add("bleed", "n").add("is_zip", if (zip) "y" else "n")
            .add("format", format.key).add("start_page", (pages.minOrNull()!! + 1).toString())
            .add("end_page", (pages.maxOrNull()!! + 1).toString()).add("quality", quality)
            .add("width", page.width.toFloat().convertSize(page.unit, 96f).roundToInt().toString())
            .add("height", page.height.toFloat().convertSize(page.unit, 96f).roundToInt().toString()).add("initial[unit]", page.unit)
            .build()
        val array = withContext(ioDispatcher) { Dorderio.repository.request("submitorder/downloadfromeditor", body).data as? JSONArray }
        return array?.optString(0)?.takeIf { it.isNotEmpty() }
    }

    /** The progress of the request, as a status text (the ping's "servers are busy" steps). */
    fun notifyProgress(url: String, text: String, indeterminate: Boolean, ongoing: Boolean) {
        showProgressNotification(url, text, indeterminate = indeterminate,
            notificationBuilder = defaultProgressNotificationBuilder.setOngoing(ongoing))
    }

    /** Has the system's download manager fetch the rendered file at [url] into Downloads; DownloadReceiver hands it on as [OnDownload] does. */
    suspend fun downloadFile(
        retryIntent: Intent,
        format: Format,
        url: String,
        project: Project,
        pages: IntArray,
        zip: Boolean,
        shareToPackage: String?,
        requestId: String
    ) {
        userPreferences.edit().putString("prefsKeyShareAfterDownload_$requestId", OnDownload(project, pages.toList(), shareToPackage, format, zip).toJson()).apply()
        val id = enqueueDownload(url, format.fileName(project.title.toSafeFileName().ifEmpty { project.id }, url.endsWith(".zip")))
        if (id == null) {
            showDownloadFailed(retryIntent, requestId, project, isNetworkAvailable())
            return
        }
        userPreferences.edit().putString("prefsKeyShareAfterDownload_$id", requestId).apply()
        setActive(false)
        hideNotification(requestId, stopForeground = true)
    }

    /** Whether the user cancelled the request [requestId]. */
    fun isCancelled(requestId: String): Boolean = isCancelRequestFor(requestId)

    private fun showDownloadFailed(retryIntent: Intent, requestId: String, project: Project, isNetworkAvailable: Boolean) =
        showError(retryIntent, requestId, formattedString(R.string.failed_to_download_s, project.title) +
            if (isNetworkAvailable) "" else "\n" + localizedString(R.string.please_check_your_internet_connection_and_try_again))

    /** The request failed: a failure notification with [text] that can retry [retryIntent]. */
    fun showError(retryIntent: Intent, requestId: String, text: String) {
        setActive(false)
        showFailureNotification(retryIntent, requestId, text)
    }

    companion object {
        private const val ARG_PROJECT = "argProject"
        private const val ARG_FORMAT = "index"
        private const val ARG_QUALITY = "quality"
        private const val ARG_TRANSPARENT = "transparent"
        private const val ARG_PAGES = "pages"
        private const val ARG_ZIP = "zip"
        private const val ARG_SHARE_TO_PACKAGE = "share_to_package"
        private const val ARG_REQUEST_ID = "request_id"

        @Volatile
        var active = false
            private set

        /** Guards the on-device render's font counters, changed by each font's fetch callback. */
        val fontMutex = kotlinx.coroutines.sync.Mutex()

        fun setActive(active: Boolean) {
            this.active = active
        }

        /** A download stopped at the plan's limit waits for the upgrade its notification offers. */
        @Volatile
        var pendingUpgrade = false
            private set

        fun setPendingUpgrade(pending: Boolean) {
            pendingUpgrade = pending
        }

        /** A download of [pages] (indices into the project's pages) of [project] as [format]. */
        fun newIntent(context: Context, project: Project, format: Format, quality: String, transparent: Boolean, pages: IntArray): Intent =
            Intent(context, DownloadProjectService::class.java)
                .putExtra(ARG_PROJECT, project.toJson())
                .putExtra(ARG_FORMAT, format.ordinal)
                .putExtra(ARG_QUALITY, quality)
                .putExtra(ARG_TRANSPARENT, transparent)
                .putExtra(ARG_PAGES, pages)
                .putExtra(ARG_REQUEST_ID, UUID.randomUUID().toString())

        /** Several pictures come as one zip. */
        fun onConvertAsPictures(intent: Intent) {
            intent.putExtra(ARG_ZIP, true)
        }

        /** The file is shared to [packageName]'s app once downloaded. */
        fun onSharePackage(intent: Intent, packageName: String, @Suppress("UNUSED_PARAMETER") fromEditor: Boolean) {
            intent.putExtra(ARG_SHARE_TO_PACKAGE, packageName)
        }

        fun isShare(intent: Intent): Boolean = intent.hasExtra(ARG_SHARE_TO_PACKAGE)

        /** A shrunk PDF is asked for as the small PDF format; a split one as a zip of one PDF a page. */
        fun onActionEvent(intent: Intent, shrink: Boolean, split: Boolean) {
            if (shrink) intent.putExtra(ARG_FORMAT, Format.SMALL_PDF.ordinal)
            if (split) intent.putExtra(ARG_ZIP, true)
        }

        /** The picture size (px) that [packageName]'s app takes: its first pixel format in the formats list; null for none. */
        fun recommendedSize(packageName: String): SizeF? {
            val app = App.values().firstOrNull { it.packageName == packageName } ?: return null
            return Dorderio.formatsRepository.formats.flatMap { it.formats }
                .firstOrNull { it.key.startsWith(app.name, true) && it.unit == "px" }
                ?.let { SizeF(it.width, it.height) }
        }

        /** The format that [app] takes, as the editor's export offers to resize to it: its first pixel format in the formats list. */
        fun predefinedSize(app: App): PredefinedSize? =
            Dorderio.formatsRepository.formats.flatMap { it.formats }
                .firstOrNull { it.key.startsWith(app.name, true) && it.unit == "px" }
                ?.let { PredefinedSize((it.id as? Number)?.toLong() ?: 0L, 0L, it.width, it.height) }
    }

    // The on-device render of a design (RenderOnClient*, RenderWebViewClient, the print adapter's callbacks)

    /** Cancels the open output of the running client render (its print write's file descriptor). */
    var cancellationSignal: CancellationSignal? = null

    /** Cancels the print adapter's write of a page to PDF. */
    val printCancellationSignal = CancellationSignal()

    /** The parent of the merges of rendered pages into one PDF. */
    val pdfJob: Job = SupervisorJob()

    private val completedRequests: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /** Whether the request [requestId] has handed on its file already. */
    fun isRequestCompleted(requestId: String): Boolean = requestId in completedRequests

    fun setCancelled(cancelled: Boolean) {
        shouldCancel = cancelled
    }

    /** Ends the request [requestId] without a file. */
    fun cancelRequest(requestId: String) {
        setActive(false)
        hideNotification(requestId, stopForeground = true)
    }

    /** The render's progress (0-100) in the request's notification. */
    fun showRenderProgress(requestId: String, text: String, progress: Int) {
        showProgressNotification(requestId, text, progress)
    }

    /** The file at [path] (all [files] when the pages came as several) is the request's download: handed on as [OnDownload] does. */
    suspend fun completeDownload(
        intent: Intent?,
        format: Format,
        path: String,
        name: String,
        shareToPackage: String?,
        printOrder: PrintOrder?,
        requestId: String,
        files: List<File>? = null
    ) {
        completedRequests += requestId
        val project = intent?.getStringExtra(ARG_PROJECT)?.let(Project::fromJson)
        if (project != null)
            OnDownload(project, intent.getIntArrayExtra(ARG_PAGES)?.toList(), shareToPackage, format, intent.getBooleanExtra(ARG_ZIP, false), printOrder = printOrder)
                .execute(this, Uri.fromFile(File(path)).toString(), path, requestId, paths = files?.map { it.path })
        else
            logException(IllegalStateException("Client rendering finished $name without the project of the request"))
        setActive(false)
        hideNotification(requestId, stopForeground = true)
    }

    /** The page script's callbacks of an on-device render (RenderOnClientWebViewCallback). */
    interface RenderOnClientCallback {
        /** Renders the page once it and its images have loaded. */
        suspend fun checkWebViewRendered()
    }

    /** A format an app takes: the format's id ([offeringId]), its theme (0 for none) and its size in px. */
    data class PredefinedSize(val offeringId: Long, val themeId: Long, val width: Float, val height: Float)

    /** Starts the download of [pages] (indices) of the design as [format], shared to [shareToPackage]'s app unless it is empty. */
    fun interface DownloadCallback {
        fun download(format: Format, pages: List<Int>, quality: String, shareToPackage: String)
    }
}
