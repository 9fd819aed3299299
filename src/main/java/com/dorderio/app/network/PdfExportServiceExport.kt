/*
 * Runs one export of a project's pages to PDF, PNG or JPG, either on the device or through the
 * server. The data class holds everything one request needs, and invoking it picks the path: a
 * local export handed to the download action, reuse of a previously exported link kept in shared
 * preferences, or a fresh server request built by the companion's export function. Preferences
 * keyed by the source URL carry state between runs: the serialized download action, the cached
 * exported link, and timestamps that limit repeated reupload or conversion attempts against the
 * retry interval. Server results come back through the service's upload callback.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.getCurrentUserId
import com.dorderio.app.utilities.getCurrentUserToken
import com.dorderio.app.utilities.getFirebaseToken
import com.dorderio.app.utilities.getOneSignalId
import com.dorderio.app.utilities.isPdfUnlocked
import com.dorderio.app.utilities.exportPages
import com.dorderio.app.utilities.pingForExistingLink
import com.dorderio.core.base.edit
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.getLong
import com.dorderio.core.base.getString
import com.dorderio.core.base.remove
import com.dorderio.core.base.stringResource
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.toJson
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import java.io.File

/**
 * Holds the inputs of one export request; url is the source link and also keys notifications,
 * preferences and errors, while endpoint is used only in the cache key for a previously exported
 * link.
 */
data class PdfExportServiceExport(
    val project: Project,
    val service: PdfExportService,
    val pages: IntArray,
    val format: ExportFormat,
    val intent: Intent,
    val onDownload: OnDownload,
    val url: String,
    val downloadRequestId: String?,
    val prefs: SharedPreferences,
    val name: String,
    val endpoint: String?,
    val splitWhenDone: Boolean,
    val zip: Boolean,
    val zipUnzip: Boolean,
    val shareToPackage: String?,
    val scope: CoroutineScope
) {
    companion object {
        /**
         * Asks the server to export the file at url, or recovers when the server refuses it.
         * invoke calls it when no exported link is cached, or when the cached link returned 403
         * and no conversion was tried within the retry interval.
         */
        private suspend fun export(
            url: String, prefs: SharedPreferences, format: ExportFormat, project: Project,
            pages: IntArray, shareToPackage: String?, zip: Boolean, zipUnzip: Boolean,
            onDownload: OnDownload,
            service: PdfExportService, intent: Intent, name: String,
            splitWhenDone: Boolean,
            scope: CoroutineScope
        ) {
            // Only the status code of the ping is used: 200 sends the export request, 403 on a
            // local project tries a reupload through conversion, and any other code reports
            // failure.
            val code = pingForExistingLink(url, action = "PDF export").second
            when {
                code == 200 -> {
                    // This is the same key that invoke writes, so the entry stored here replaces
                    // whatever invoke stored for this URL and format.
                    val encodedUrlString = "prefsKeyShareAfterDownload_" + format.downloadKey(url)
                    // Rebuilds the download action from this call's project, pages and share
                    // target, and copies the print, password, security and intent settings from
                    // the caller's action.
                    val download = OnDownload(
                        project,
                        pages.toList(),
                        shareToPackage,
                        when (format) {
                            // Only PNG and JPG map to image formats; every other export format,
                            // small PDF included, is treated as PDF.
                            ExportFormat.PNG -> Format.PNG
                            ExportFormat.JPG -> Format.JPG
                            else -> Format.PDF
                        },
                        zip,
                        zipUnzip,
                        onDownload.printOrder,
                        onDownload.setPassword,
                        onDownload.secure,
                        onDownload.customIntentAction
                    )

                    prefs.edit {
                        putString(encodedUrlString, download.toJson())
                    }

                    // should_zip follows zipUnzip only, so zip alone still sends "n"; for example
                    // zip true and zipUnzip false gives "n", while zipUnzip true gives "y".
                    val formBody = FormBody.Builder()
                        .add("token", getCurrentUserToken())
                        .add("hash", currentUserHash.orEmpty())
                        .add("user_id", getCurrentUserId())
                        .add("environment", AppEnvironment.environmentName)
                        .add("user_type", if (isPdfUnlocked()) "premium" else "free")
                        .add("push", "y")
                        .add("should_zip", "y".takeIf { zipUnzip } ?: "n")
                        .add("pdf_file", url)

                    // Each push identifier is added only when present; a null one leaves its field
                    // out of the form.
                    getOneSignalId()?.let {
                        formBody.add("player_id", it)
                    }

                    getFirebaseToken()?.let {
                        formBody.add("push_token", it)
                    }

                    // image_type is added only for image exports, so PDF requests carry no such
                    // field.
                    if (format == ExportFormat.JPG || format == ExportFormat.PNG)
                        formBody.add(
                            "image_type",
                            format.imageType
                        )

                    // Posts the form to the format's endpoint on the configured server within the
                    // service's scope. The completion passes the response to the service's upload
                    // callback along with this request's intent, URL, name, preferences and scope.
                    FirestarterK<org.json.JSONObject>(
                        service.serviceScope,
                        format.endpoint,
                        formBody.build(),
                        AppEnvironment.serverUrl,
                        true,
                        completion = { service.uploadCallback(it, intent, url, name, prefs, scope) }
                    )
                }
                // A 403 gets special handling only for projects backed by a local file, since
                // recovery converts that file again; a remote project with 403 falls through to
                // the generic failure.
                code == 403 && project.isLocalFile -> {
                    // The file check runs on the IO dispatcher, off the caller's context.
                    val originalFileMissing = withContext(ioDispatcher()) {
                        !File(project.localFilePath()).exists()
                    }

                    if (originalFileMissing) {
                        service.notifyErrorWithTitle(
                            null,
                            url,
                            stringResource(R.string.please_upload_the_file_again),
                            R.string.the_selected_file_seems_to_be_missing,
                            FileAction.UPLOAD_AGAIN
                        )
                    } else if (System.currentTimeMillis() - prefs.getLong(
                            "prefsKeyLastReuploadForUrl_$url"
                        ) < AppEnvironment.retryInterval
                    ) {
                        // A reupload for this URL was already attempted recently
                        service.notifyError(
                            null,
                            url,
                            formattedString(R.string.something_went_wrong_please_contact_s, Constants.supportContact),
                            explanation = FileAction.CONTACT
                        )
                    } else {
                        // Clears the reupload timestamp for this URL before the conversion starts.
                        prefs.remove("prefsKeyLastReuploadForUrl_$url")

                        // For example, SMALL_PDF with splitWhenDone picks SPLIT_PDF, while PNG
                        // picks the first action whose export format is PNG; first throws
                        // NoSuchElementException if no action matches the format.
                        val conversionAction =
                            if (format == ExportFormat.SMALL_PDF && splitWhenDone)
                                PdfConvertService.Action.SPLIT_PDF
                            else
                                PdfConvertService.Action.values().first { it.exportFormat == format }

                        // Hands the work to the conversion service, with a small-PDF flag and the
                        // source URL, then hides this URL's progress notification.
                        service.startServiceCompat(
                            PdfConvertService.createIntent(
                                service,
                                project,
                                conversionAction,
                                pages,
                                zip,
                                format == ExportFormat.SMALL_PDF,
                                shareToPackage,
                                url
                            )
                        )

                        service.hideNotification(url, true)
                    }
                }
                else -> {
                    // The generic failure passes the intent, while the other error paths in this
                    // function pass null.
                    service.notifyError(
                        intent,
                        url,
                        formattedString(R.string.failed_to_process_s, name)
                    )
                }
            }
        }
    }

    /**
     * Runs the export. Every path ends in a notification, a started service, a download, or a
     * hand-off to the download action, unless checkInUse reports the file as busy.
     */
    suspend operator fun invoke() {
        val existingProject = File(project.localFilePath())

        // A local export needs both conditions; when the service does not process locally, the
        // IO-dispatched existence check is skipped by short-circuit.
        val alreadyCompleted = service.processesLocally && withContext(ioDispatcher()) { existingProject.exists() }

        if (alreadyCompleted) {
            // Password and flatten options come from intent extras; each boolean defaults to false
            // when absent, and a missing new password stays null.
            val data = intent.getStringExtra("argNewPassword")
            val set = intent.getBooleanExtra("argSetPassword", false)
            val secure = intent.getBooleanExtra("argSecure", false)

            val flattenAnnotationsValue = intent.getBooleanExtra("argFlattenAnnotations", false)
            val flattenRedactionsValue = intent.getBooleanExtra("argFlattenRedactions", false)
            val flattenFormsValue = intent.getBooleanExtra("argFlattenForms", false)

            // A null result from exportPages leads to the contact error below instead of a
            // download.
            val files = exportPages(
                service,
                project,
                pages,
                format,
                data,
                set,
                secure,
                flattenAnnotationsValue,
                flattenRedactionsValue,
                flattenFormsValue
            )

            if (files != null) {
                // Files are copied out only when no target app was chosen; with a share target,
                // the download action receives the file paths instead.
                if (onDownload.shareToPackage == null) {
                    withContext(mainDispatcher()) {
                        copyFilesTo(
                            context = service,
                            files = files,
                            format = format
                        )
                    }
                }

                service.hideNotification(url, true)
                // requestId falls back to the URL when no download request ID was given.
                onDownload.execute(
                    context = service,
                    path = project.localFilePath(),
                    url = url,
                    requestId = downloadRequestId ?: url,
                    userPrefs = prefs,
                    paths = files.map { it.path }
                )

                // Marks the request as handled on the IO dispatcher, after the download action has
                // been executed.
                withContext(ioDispatcher()) {
                    markRequestHandled(prefs, downloadRequestId)
                }
            } else {
                service.notifyError(
                    intent,
                    url,
                    formattedString(R.string.failed_to_process_s, name),
                    explanation = FileAction.CONTACT
                )
            }
        } else {
            // checkInUse gets the larger of the declared page count and the loaded page list size;
            // for example 12 and 10 gives 12. When it reports the file in use, nothing further
            // happens here.
            val inUse = service.checkInUse(
                service.showProgress,
                maxOf(project.pageCount, project.pages.size),
                url,
                existingProject,
                service.progressTitle,
                NotificationService.notificationIdFor(url)
            )

            if (!inUse) {
                // Stores the caller's download action under the share key; a later call to export
                // replaces it with a rebuilt one.
                val shareEncodedUrlString = "prefsKeyShareAfterDownload_" + format.downloadKey(url)
                prefs.edit {
                    onDownload?.let { putString(shareEncodedUrlString, it.toJson()) } ?: remove(shareEncodedUrlString)
                }

                // The key combines source URL and endpoint, so one file exported through two
                // endpoints keeps two cached links.
                val encodedUrlString = "prefsKeyExportedUrlForSourceUrlAndEndpoint_${url}_${endpoint}"
                // The stored value is trimmed, so a whitespace-only entry counts as no cached
                // link.
                val exportedUrlForSourceUrlAndEndpoint = prefs.getString(encodedUrlString).trim()

                if (exportedUrlForSourceUrlAndEndpoint.isEmpty()) {
                    export(url, prefs, format, project, pages, shareToPackage, zip, zipUnzip, onDownload, service, intent, name, splitWhenDone, scope)
                } else {
                    // Pings the cached link; only 403 is treated as an expired link, and every
                    // other code reuses it.
                    val code = pingForExistingLink(exportedUrlForSourceUrlAndEndpoint, action = "PDF export").second
                    when {
                        // With splitWhenDone, the cached file is passed to a new PdfExportService
                        // start as a PDF instead of being downloaded here, and this URL's
                        // notification is hidden first.
                        code != 403 && splitWhenDone -> {
                            service.hideNotification(url, true)
                            service.startServiceCompat(
                                PdfExportService.createIntent(
                                    service,
                                    project,
                                    exportedUrlForSourceUrlAndEndpoint,
                                    ExportFormat.PDF.nameWithExtension(name),
                                    ExportFormat.PDF,
                                    pages,
                                    downloadRequestId
                                )
                            )
                        }
                        code != 403 -> {
                            // The file name reflects zipping when either zip flag is set. The
                            // message gains a "may take a while" line from 20 pages up: 19 pages
                            // get none, 25 get it.
                            service.startDownload(
                                intent,
                                exportedUrlForSourceUrlAndEndpoint,
                                format.fileName(name, zip || zipUnzip),
                                format.downloadKey(url),
                                "${stringResource(R.string.downloading_file)} ${stringResource(R.string.check_your_notifications_for_requested_download)}" +
                                        if (pages.size < 20) // Includes pages.isEmpty()
                                            ""
                                        else
                                            "\n${stringResource(R.string.this_may_take_a_while)}"
                            )
                        }
                        else -> {
                            // Milliseconds since the last recorded conversion for this source and
                            // endpoint; below the retry interval the user is told to contact
                            // support instead of retrying.
                            val msLast = System.currentTimeMillis() - prefs.getLong("prefsKeyLastConversionForSourceUrlAndEndpoint_${url}_$endpoint")

                            // A conversion for this source and endpoint was already attempted recently
                            if (msLast < AppEnvironment.retryInterval) {
                                service.notifyError(
                                    null,
                                    url,
                                    formattedString(R.string.something_went_wrong_please_contact_s, Constants.supportContact),
                                    explanation = FileAction.CONTACT
                                )
                            } else {
                                // Outside the retry interval, the expired link leads to a fresh
                                // server export.
                                export(
                                    url,
                                    prefs,
                                    format,
                                    project,
                                    pages,
                                    shareToPackage,
                                    zip,
                                    zipUnzip,
                                    onDownload,
                                    service,
                                    intent,
                                    name,
                                    splitWhenDone,
                                    scope
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
