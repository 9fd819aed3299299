package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.getCurrentUserId
import com.dorderio.app.utilities.getCurrentUserToken
import com.dorderio.app.utilities.openPdf
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.formatResString
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.gson
import com.dorderio.core.util.startServiceCompat
import com.dorderio.pdf.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.json.JSONObject
import java.io.File

/**
 * Imports a PDF file as a design, with its progress shown as a notification: the file (the "item"
 * extra: a path, or the URL it was uploaded to; or the intent's data) is uploaded, a design named
 * after it is made in the folder kept for the file, and the PDF server fills the design's pages
 * from the PDF.
 */
class PdfImportService : FileUploadService("prefsKeyPdfImportStatus", "cmdPdfImportProgress", "cmdPdfImportSuccess", "cmdPdfImportFail") {

    override fun handleIntent(intent: Intent) {
        val retryIntent = Intent(intent)
        intent.getFile { file ->
            val prefs = userPreferences
            upload(intent, file, "pdf", prefs = prefs, folder = "pdf") { url ->
                // The retry starts from the uploaded file, found again by its URL.
                retryIntent.putExtra("item", url).data = null
                scope.launch { importUploadedPdf(file!!, url, prefs, retryIntent) }
            }
        }
    }

    /** Reads the page count and the first page's size (the design's format) of the uploaded [file], then syncs its fonts before the import. */
    private suspend fun importUploadedPdf(file: File, url: String, prefs: SharedPreferences, retryIntent: Intent) {
        val name = prefs.getString("prefsKeyNameForUrl_$url", null) ?: file.name
        val pdf = openPdf(file, name, null)
        if (pdf == null) {
            showFailureNotification(retryIntent, url, formatResString(R.string.failed_to_import_s, name))
            return
        }
        val (format, pageCount) = pdf.use {
            val (width, height) = it.pageSize(0)
            LayoutFormat().apply {
                key = "custom"
                isCustom = true
                this.width = width
                this.height = height
                unit = "pt"
            } to it.countPages()
        }
        val folderId = prefs.getLong("prefsKeyPdfFolderIdForPath_${file.path}", 0L)
        syncPdfFonts(file, prefs, getCurrentUserId(), getCurrentUserToken(), currentUserHash.orEmpty(), name, url, folderId, pageCount, format, retryIntent, false, false)
    }

    /** Imports the PDF at [url] (saved at [path], of [pageCount] pages) into [project], the design in [originalProject]'s folder. */
    suspend fun importUploadedPdf(pageCount: Int, url: String, path: String, prefs: SharedPreferences, userId: String, userToken: String, userHash: String, name: String, project: Project, retryIntent: Intent, originalProject: Project) {
        saveProjectForUrl(prefs, project.id, url)
        val file = File(path)
        val format = openPdf(file, name, null)?.use {
            val (width, height) = it.pageSize(0)
            LayoutFormat().apply { key = "custom"; isCustom = true; this.width = width; this.height = height; unit = "pt" }
        }
        syncPdfFonts(file, prefs, userId, userToken, userHash, name, url, originalProject.folderId ?: 0L, pageCount, format, retryIntent, false, false)
    }

    /**
     * Makes the design the PDF at [url] is imported into (named [name], in the folder [folderId]; 0:
     * none), or takes the one made for it before, and submits the import.
     */
    fun startImport(
        prefs: SharedPreferences,
        userId: String,
        userToken: String,
        userHash: String,
        name: String,
        url: String,
        folderId: Long,
        pageCount: Int,
        format: LayoutFormat?,
        retryIntent: Intent,
        presentFonts: List<String>,
        unsafeFonts: List<String>
    ) {
        val format = format ?: return showFailureNotification(retryIntent, url, formatResString(R.string.failed_to_import_s, name))
        showProgressNotification(url, formatResString(R.string.processing_s, name), indeterminate = true)

        prefs.getString("prefsKeyPdfProject_$url", null)?.let { projectId ->
            submitImport(projectId, prefs, userId, userToken, userHash, name, url, pageCount, format.formatKey()!!, presentFonts, unsafeFonts, retryIntent)
            return
        }

        val body = newJsonObject().put("name", name)
        if (folderId != 0L)
            body.put("folder", folderId)
        FirestarterK(
            serviceScope,
            "brand/companies/${getActiveCompanyIdBase()}/designs",
            body.toRequestBody(),
            AppEnvironment.apiBaseUrl(),
            completion = PdfImportServiceCreateProjectResponse(name, folderId, this, prefs, url, userId, userToken, userHash, pageCount, format, presentFonts, unsafeFonts, retryIntent)
        )
    }

    /** The design made for the PDF at [url]: a later import of it goes into the same design. */
    fun saveProjectForUrl(prefs: SharedPreferences, projectId: String, url: String) =
        prefs.edit().putString("prefsKeyPdfProject_$url", projectId).apply()

    /** The form that asks the PDF server to fill the design [projectId] from the PDF at [url]. */
    fun submitImport(
        projectId: String,
        prefs: SharedPreferences,
        userId: String,
        userToken: String,
        userHash: String,
        name: String,
        url: String,
        pageCount: Int,
        formatKey: String,
        presentFonts: List<String>,
        unsafeFonts: List<String>,
        retryIntent: Intent
    ) {
        val params = FormBody.Builder()
            .add("user_id", userId)
            .add("token", userToken)
            .add("hash", userHash)
            .add("project", projectId)
            .add("url", url)
            .add("page_count", pageCount.toString())
            .add("format", formatKey)
            .add("fonts", gson.toJson(presentFonts, FontListTypeToken().type))
            .add("unsafe_fonts", gson.toJson(unsafeFonts, UnsafeFontListTypeToken().type))
        submitPdfImport(prefs, params, name, url, retryIntent)
    }

    fun submitPdfImport(prefs: SharedPreferences, params: FormBody.Builder, name: String, url: String, retryIntent: Intent) {
        FirestarterK(
            serviceScope,
            "importintoproject",
            params.build(),
            AppEnvironment.serverUrl,
            completion = PdfImportServiceImportResponse(url, this, name, retryIntent, prefs)
        )
    }

    /** The PDF server is busy (503): the same import runs again after a pause. The first such answer since the last success is kept. */
    fun scheduleRetry(retryIntent: Intent, url: String, name: String) {
        val defaults = getDefaultPreferences()
        if (!defaults.contains("prefsKeyFirstParser503SinceLastSuccess"))
            defaults.edit().putLong("prefsKeyFirstParser503SinceLastSuccess", System.currentTimeMillis()).apply()
        showProgressNotification(url, formatResString(R.string.processing_s, name), indeterminate = true)
        serviceScope.launch {
            delay(RETRY_DELAY_MS)
            startServiceCompat(Intent(retryIntent))
        }
    }

    /**
     * The server has queued the import: [text] (the wait) under [title], with [pendingIntent] for
     * [action]; [waitUntilDismissed] keeps it until the user dismisses it, and [onPendingIntentFired]
     * adds the action's button.
     */
    fun showProgressNotification(
        url: String,
        text: String,
        title: String?,
        action: FileAction?,
        pendingIntent: PendingIntent?,
        waitUntilDismissed: Boolean,
        onPendingIntentFired: (NotificationCompat.Builder) -> Unit
    ) = showStatus(url, text, title, action, pendingIntent, ongoing = !waitUntilDismissed, modify = onPendingIntentFired)

    public override fun showFailureNotification(
        retryIntent: Intent?,
        uri: String,
        text: String,
        heading: String?,
        pendingIntent: PendingIntent?,
        keepForeground: Boolean,
        modify: ((NotificationCompat.Builder) -> Unit)?
    ) = super.showFailureNotification(retryIntent, uri, text, heading, pendingIntent, keepForeground, modify)

    /** Shows [title] for the import of [url], at [progress] of 100; one not [ongoing] is shown only while the service runs in front. */
    fun buildNotification(url: String, title: String, progress: Int, ongoing: Boolean): NotificationCompat.Builder =
        showProgressNotification(url, title, progress, temporary = !ongoing)

    /** The import of [url] failed ([text], under [heading]); [action] adds the notification's own action ([fileAction]'s). */
    fun notifyFailure(
        retryIntent: Intent,
        url: String,
        text: String,
        heading: String? = null,
        @Suppress("UNUSED_PARAMETER") fileAction: com.dorderio.app.model.FileAction? = null,
        action: ((NotificationCompat.Builder) -> Unit)? = null
    ) = showFailureNotification(retryIntent, url, text, heading, null, false, action)

    companion object {
        private const val RETRY_DELAY_MS = 30_000L
    }
}
