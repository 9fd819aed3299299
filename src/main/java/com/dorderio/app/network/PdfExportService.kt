package com.dorderio.app.network

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.cancelPdfExportNotification
import com.dorderio.app.utilities.enqueueDownload
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.resString
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.isHttpUrl
import com.dorderio.core.util.isNetworkAvailable
import com.dorderio.core.util.launchInScope
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.io.File

/**
 * Exports pages of a PDF project ("argProject") to a format ("argFormat"): the file ("item", a
 * path or an uploaded URL) is flattened to those pages ("argPages"), uploaded, and the server's
 * export endpoint for the format makes the result, which is then downloaded. Offline, the pages
 * are exported on the device.
 */
class PdfExportService : FileUploadService(null, "cmdPdfExportProgress", "cmdPdfExportSuccess", "cmdPdfExportFail") {
    companion object {
        fun createIntent(
            context: Context, project: Project, url: String, name: String, format: ExportFormat,
            pages: IntArray, downloadRequestId: String? = null
        ): Intent = context.newIntentForClass<PdfExportService>(
            "argProject" to project.toJson(), "item" to url, "argName" to name,
            "argFormat" to format.name, "argPages" to pages, "argDownloadRequestId" to downloadRequestId
        )

        /** The (flattened) PDF of [project] is on the server at [url]: its export for the intent's format starts. */
        suspend fun onPdfUploaded(service: PdfExportService, intent: Intent, url: String, project: Project) {
            val format = intent.format
            val onDownload = intent.getStringExtra("argOnDownload").fromJson<OnDownload>()
                ?: OnDownload(project, intent.pages.toList(), null, format, zipUnzip = format.isMultiPage)
            PdfExportServiceExport(
                project, service, intent.pages, format, intent, onDownload, url,
                intent.getStringExtra("argDownloadRequestId"), userPreferences,
                intent.getStringExtra("argName") ?: project.fileName(), format.endpoint,
                intent.getBooleanExtra("argSplitWhenDone", false), onDownload.zip, onDownload.zipUnzip,
                onDownload.shareToPackage, service.serviceScope
            )()
        }

        private val Intent.format: ExportFormat
            get() = ExportFormat.valueOf(getStringExtra("argFormat") ?: ExportFormat.PDF.name)
        private val Intent.pages: IntArray get() = getIntArrayExtra("argPages") ?: IntArray(0)
    }

    /** Without a network the pages are exported on the device. */
    var processesLocally = false
        private set

    val showProgress: Boolean get() = true

    val progressTitle: String get() = resString(R.string.processing)

    override val progressHeading: String
        get() = resString(R.string.processing)

    override fun handleIntent(intent: Intent) {
        val project = intent.getStringExtra("argProject").fromJson<Project>()
        val url = intent.getStringExtra("item").orEmpty()
        if (project == null) {
            notifyError(null, url, formattedString(R.string.failed_to_process_s, intent.getStringExtra("argName").orEmpty()))
            return
        }
        launchInScope(scope) {
            processesLocally = !this@PdfExportService.isNetworkAvailable()
            if (url.isHttpUrl()) onPdfUploaded(this@PdfExportService, intent, url, project)
            else intent.getFile { file -> processIntent(intent, project, false, url, userPreferences, file) }
        }
    }

    /** Flattens what the intent asks (keeping only its pages) and uploads the file for the export. */
    suspend fun processIntent(intent: Intent, project: Project, forConversion: Boolean, url: String, prefs: SharedPreferences, file: File?) {
        val pages = intent.getIntArrayExtra("argPages")
        if (file != null && pages != null)
            exportPdfAsync(
                ActivityRef(this), project, file,
                intent.getBooleanExtra("argFlattenAnnotations", false),
                intent.getBooleanExtra("argFlattenRedactions", false),
                intent.getBooleanExtra("argFlattenForms", false),
                pages, forConversion, prefs, intent, url
            )
        else
            handleFile(file, prefs, intent.getBooleanExtra("argFlatten", false), project, forConversion, intent, url)
    }

    /** Uploads [file] as [name], then hands its URL to [onUploaded]. */
    suspend fun sendPdf(
        intent: Intent, project: Project, file: File?, name: String, flatten: Boolean, forConversion: Boolean,
        url: String, prefs: SharedPreferences, onUploaded: suspend (String) -> Unit
    ) {
        upload(intent, file, "pdf", path = url.ifEmpty { file?.path.orEmpty() }, prefs = prefs, name = name, folder = "pdf", force = flatten || forConversion) { uploaded ->
            prefs.edit().putBoolean("prefsKeyPdfFlattenedForUrl_$uploaded", flatten).apply()
            launchInScope(scope) { onUploaded(uploaded) }
        }
    }

    /** The server's answer to an export: the export is queued, or (its URL given) done and downloaded. */
    fun uploadCallback(response: ApiResponse<out JSONObject>, intent: Intent, url: String, name: String, prefs: SharedPreferences, scope: CoroutineScope) {
        launchInScope(scope) {
            onExportQueued(intent, url, name, prefs, response)
            val exported = response.data?.optString("url").orEmpty()
            if (exported.isNotEmpty()) {
                val format = intent.format
                prefs.edit().putString("prefsKeyExportedUrlForSourceUrlAndEndpoint_${url}_${format.endpoint}", exported).apply()
                startDownload(intent, exported, format.fileName(name, exported.endsWith(".zip")), format.downloadKey(url), resString(R.string.downloading_file))
            }
        }
    }

    /** Has the system fetch [url] as [fileName]; the download's finish reads the request [downloadKey]. */
    fun startDownload(intent: Intent, url: String, fileName: String, downloadKey: String, message: String) {
        hideNotification(intent.getStringExtra("item").orEmpty(), true)
        // The export's "Processing" status is posted under its source link, which the key ends with (ExportFormat.downloadKey);
        // a service shows a notification a second at most, so it may still come: it is cancelled once that has passed
        val app = applicationContext
        runDelayed(2_000L) { app.cancelPdfExportNotification(downloadKey.removePrefix("${intent.format.name}_")) }
        val id = enqueueDownload(url, fileName)
        if (id == null) notifyError(intent, url, formattedString(R.string.failed_to_download_s, fileName))
        else {
            userPreferences.edit().putString("prefsKeyShareAfterDownload_$id", downloadKey).apply()
            toast(message)
        }
    }

    /** Whether [url] is already being exported; if not, its progress shows (when [show]) as [title]. */
    fun checkInUse(show: Boolean, max: Int, url: String, file: File, title: String, notificationId: Int): Boolean {
        if (activeKey == url && isPending(url)) return true
        if (show) showProgressNotification(url, formattedString(R.string.processing_s, file.nameWithoutExtension.ifEmpty { title }), 0, max <= 1, ongoing = true)
        return false
    }

    fun notifyProgress(url: String, progress: Int, text: String, builder: (NotificationCompat.Builder) -> Unit) =
        showStatus(url, text, progressTitle, ongoing = progress < 100, modify = builder)

    fun notifyFailure(intent: Intent?, url: String, text: String) = showFailure(intent, url, text)

    fun notifyError(intent: Intent?, url: String, text: String, explanation: FileAction? = null) =
        showFailure(intent, url, text, action = explanation)

    fun notifyErrorWithTitle(intent: Intent?, url: String, title: String, textId: Int, action: FileAction) =
        showFailure(intent, url, resString(textId), title, action)

    public override fun hideNotification(uri: String, stopForeground: Boolean) = super.hideNotification(uri, stopForeground)
}

/** The PDF file's name, as the export names its results. */
fun Project.fileName(): String = name?.takeIf { it.isNotBlank() } ?: File(localFilePath()).nameWithoutExtension.ifEmpty { title }

/** The name the project's PDF is uploaded as. */
fun Project.uploadFileName(): String = fileName().removeSuffix(".pdf") + ".pdf"

/** Writes [files] (exported on the device) to the app's downloads folder as [format] files. */
fun copyFilesTo(context: Context, files: List<File>, format: ExportFormat) {
    files.forEach { it.copyTo(format.createOutputFile(context, it.nameWithoutExtension).first, overwrite = true) }
}

/** The download request [requestId] has been handed its files. */
fun markRequestHandled(prefs: SharedPreferences, requestId: String?) {
    if (requestId != null) prefs.edit().remove("prefsKeyShareAfterDownload_$requestId").apply()
}
