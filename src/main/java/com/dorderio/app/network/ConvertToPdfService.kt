/*
 * Converts an image or document to PDF, either on the device or through the PDF server, and
 * reports progress and outcome in notifications. handleIntent reads the source format and file or
 * URL from the intent, checks the free-plan size limit on a background thread, then on the UI
 * thread picks one of three paths: download an already converted URL, stop with an upgrade prompt,
 * or start conversion. The companion convertFile either converts a local file offline or posts a
 * form to the format's server endpoint and maps the HTTP status to a notification. Both parts
 * share the format field and per-URL preference entries keyed by URL or path.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import com.dorderio.app.AppEnvironment
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.StringListTypeTokenTwo
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.canConvertOffline
import com.dorderio.app.utilities.convertToPdfOffline
import com.dorderio.app.utilities.enqueueDownload
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.mimeTypeForExtension
import com.dorderio.app.utilities.getOneSignalId
import com.dorderio.app.utilities.preferProcessingLabel
import com.dorderio.app.utilities.startConvertToPdfService
import com.dorderio.app.utilities.queueSizeText
import com.dorderio.app.utilities.currentUserHash
import com.dorderio.app.utilities.getCurrentUserId
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.getCurrentUserToken
import com.dorderio.core.base.ResourceUtils
import com.dorderio.core.base.beginEdit
import com.dorderio.core.base.readString
import com.dorderio.core.base.removeKey
import com.dorderio.core.base.store
import com.dorderio.core.util.CoreUtils
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.extensionOf
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.runInBackground
import com.dorderio.core.util.toJsonString
import com.dorderio.pdf.R
import com.dorderio.core.util.createIntent
import kotlinx.coroutines.launch
import okhttp3.FormBody
import org.json.JSONObject
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/** Converts supported images and documents ([Format]) to PDF. */
class ConvertToPdfService : FileUploadService("prefsKeyConvertStatus", "cmdPdfConvertProgress", "cmdPdfConvertSuccess", "cmdPdfConvertFail") {
    /**
     * Set from the intent's "index" extra at the start of handleIntent; convertFile reads it back
     * through the service, so it must be set before any conversion starts.
     */
    lateinit var format: Format

    // Falls back to the default title while no format is set
    override val title: String
        get() = try {
            // For example, with DOCX this yields the convert_s1_to_s2 text filled with "DOCX" and
            // "PDF".
            ResourceUtils.formatString(R.string.convert_s1_to_s2, format.name, "PDF")
        } catch (e: Throwable) {
            super.title
        }

    /** The user-facing activity conducted by the service. */
    override val actionTitle get() = title

    /**
     * The service as a whole never demands sign-in; each Format's requiresSignIn decides instead
     * whether a file may skip the server upload.
     */
    override val isSignInRequired: Boolean
        get() = false

    /** The name of the format used as the source of the conversion. */
    override val formatName get() = format.name

    /** Source formats, each with its server endpoint, form field and MIME type. */
    enum class Format(
        val endpoint: String,
        val urlField: String,
        val mimeType: String,
        val requiresSignIn: Boolean = true
    ) : com.dorderio.app.model.Describable {
        /**
         * Entries are addressed by ordinal through the "index" extra, so reordering them changes
         * which format a stored or queued intent selects. JPG and PNG are the only entries that do
         * not require sign-in.
         */
        JPG("imagetopdf", "image_file", "image/jpeg", false),
        PNG("imagetopdf", "image_file", "image/png", false),
        DOC("wordtopdf", "doc_file", "application/msword"),
        DOCX("wordtopdf", "doc_file", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
        PPT("pptxtopdf", "pptx_file", "application/vnd.ms-powerpoint"),
        PPTX("pptxtopdf", "pptx_file", "application/vnd.openxmlformats-officedocument.presentationml.presentation"),
        AI("aitopdf", "ai_file", "application/postscript");

        /**
         * No description resource is provided for any format.
         */
        override fun getDescriptionId(): Int? = null
    }

    /**
     * Handles one conversion request; a missing index is reported as an error and the task is
     * closed without converting.
     */
    override fun handleIntent(intent: Intent) {
        // -1 marks a missing extra, so only non-negative values are treated as a format.
        val index = intent.getIntExtra("index", -1)

        if (index > -1) {
            // The index must be a valid ordinal, 0 to 6 for the seven formats.
            format = Format.values()[index]

            val prefs = userPrefs

            // The callback receives the resolved local file, or null when the intent only names a
            // remote item.
            intent.getFile { file: File? ->
                val url = intent.getStringExtra("item")?.takeIf { item -> CoreUtils.isUrl(item) }
                // Path prefers the local file, then the URL, and is empty when neither exists.
                val path = file?.path ?: url ?: ""
                val name = when {
                    intent.hasExtra("text") -> intent.getStringExtra("text")
                    url != null && file == null -> url.substringBefore('?').substringAfterLast('/')
                    file != null && !Regex("temp_[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}.(jpg|png)").matches(file.name) -> file.name
                    else -> format.name
                } ?: format.name
                // A URL wins over a local path as the task key, so both ends of a URL task are
                // keyed by the URL.
                val key = url ?: path

                // Marks the task as running; it is finished later by updateTask(key, true) or by a
                // failure handler.
                updateTask(key, false)
                // Shows the reading progress before any background work starts.
                showProgress(key, ResourceUtils.formatString(R.string.trying_to_read_s, name))

                // Runs off the main thread because measuring a URL's size opens a network
                // connection.
                runInBackground(this@ConvertToPdfService) {
                    val alreadyConverted = intent.getBooleanExtra("already_converted", false)
                    // Size is measured only for non-premium users and not for downloads of already
                    // converted URLs; null means no size check. A local file uses its length, a
                    // URL its Content-Length, which is -1 when unknown and so never exceeds the
                    // limit.
                    val fileSizeIfLimited = if ((url == null || !alreadyConverted) && !isPremium())
                        (file?.length() ?: url?.let {
                            val u = URL(it)
                            var connection: URLConnection? = null
                            try {
                                // Opening the connection may throw, which the catches below turn
                                // into a failure notification.
                                connection = u.openConnection()
                                (if (Build.VERSION.SDK_INT < 24) connection.contentLength.toLong() else connection.contentLengthLong)
                            } catch (e: IOException) {
                                // I/O problems are only logged as warnings, while any other
                                // throwable below is reported as an error.
                                CoreUtils.logWarning(e)
                                uiThread { service ->
                                    service.showFailure(
                                        intent, path,
                                        ResourceUtils.formatString(R.string.failed_to_process_s, name)
                                    )
                                }
                                // Returning here ends the background block, so neither download
                                // nor conversion follows a failed size lookup.
                                return@runInBackground
                            } catch (e: Throwable) {
                                CoreUtils.reportError(e)
                                uiThread { service ->
                                    service.showFailure(
                                        intent, path,
                                        ResourceUtils.formatString(R.string.failed_to_process_s, name)
                                    )
                                }
                                // Same exit as above for unexpected errors.
                                return@runInBackground
                            } finally {
                                (connection as? HttpURLConnection)?.disconnect()
                            }
                        })
                    else
                        null

                    // Everything below touches notifications and preferences on the UI thread,
                    // after the size is known.
                    uiThread { service ->
                        CoreUtils.logDebug("Handling file $path ($name)")

                        // An already converted URL is simply downloaded; no conversion request is
                        // made.
                        if (url != null && alreadyConverted) {
                            // A null id means the download could not be queued.
                            val downloadId = service.enqueueDownload(url, name)

                            if (downloadId == null) {
                                // The retry intent rebuilds the same download request with
                                // already_converted set, so a retry skips conversion.
                                service.showFailure(
                                    createIntent(
                                        service,
                                        ConvertToPdfService::class.java, "index" to format.ordinal, "item" to url, "text" to name, "already_converted" to true
                                    ), url, ResourceUtils.formatString(R.string.failed_to_download_s, name)
                                )
                            } else {
                                // The name and download id are stored only when there is no entry
                                // yet or the entry is still an integer, i.e. a previous download
                                // id rather than a saved file path; an existing path is kept and
                                // only the notification is repeated.
                                if (!prefs.contains("prefsKeyPdfFilePathForUrl_$url") || Regex("-?[\\d]+").matches(
                                        prefs.readString("prefsKeyPdfFilePathForUrl_$url")
                                    )
                                ) {
                                    service.activeKey?.let { service.clearNotification(it, null, true, true) }

                                    // commit writes synchronously, so the mapping exists before
                                    // the download notification is posted.
                                    prefs.beginEdit().putString("prefsKeyNameForUrl_$url", name)
                                        .putString("prefsKeyPdfFilePathForUrl_$url", downloadId.toString()).commit()

                                    // Images (JPG, PNG) are notified as not openable, every other
                                    // format as openable.
                                    FileNotificationService.notifyDownloaded(
                                        url, name,
                                        openable = !format.mimeType.startsWith("image", false)
                                    )

                                    service.updateTask(url, true)
                                } else {
                                    FileNotificationService.notifyDownloaded(
                                        url, name,
                                        openable = !format.mimeType.startsWith("image", false)
                                    )

                                    service.updateTask(url, true)
                                }
                            }
                        } else if (fileSizeIfLimited != null && fileSizeIfLimited > AppEnvironment.maxFreeFileSize()) {
                            // The id derived from the path doubles as request code and "item"
                            // extra, keeping each file's upgrade intent distinct. For example,
                            // 15728640 bytes is shown as 15 MB.
                            val notificationId = NotificationService.notificationIdFor(path)
                            service.showFailure(
                                null, path,
                                ResourceUtils.formatString(R.string.upgrade_for_files_bigger_than_d_mb, AppEnvironment.maxFreeFileSizeMb()),
                                ResourceUtils.formatString(R.string.s_mb_file_exceeds_limit, ResourceUtils.formatNumber(fileSizeIfLimited / 1024f / 1024f)),
                                FileAction.UPGRADE,
                                PendingIntent.getActivity(
                                    service, notificationId, createIntent(
                                        service,
                                        UpgradeActivity::class.java,
                                        "argReason" to "Convert bigger file",
                                        "item" to notificationId
                                    ), pendingIntentFlags()
                                )
                            )
                        } else {
                            // A remote item without a local copy is converted by sending its URL
                            // to the server; its name is stored first under the URL.
                            if (url != null && file == null) {
                                prefs.store("prefsKeyNameForUrl_$url", name)
                                ConvertToPdfService.convertFile(service, url, prefs, name, url, intent)
                            }
                            else if (format.requiresSignIn || file == null || !file.exists() || !canConvertOffline()) {
                                service.serviceScope.launch { service.upload(
                                    intent, file, format.name, path, prefs, name, extensionOf(format), "pdf",
                                    ResourceUtils.formatString(
                                        if (preferProcessingLabel())
                                            R.string.processing_s
                                        else
                                            R.string.uploading_s, name
                                    )
                                ) {
                                    ConvertToPdfService.convertFile(service, it, prefs, name, path, intent)
                                } }
                            } else {
                                // Passing the path as both url and path is what selects offline
                                // conversion in convertFile.
                                ConvertToPdfService.convertFile(service, path, prefs, name, path, intent)
                            }
                        }
                    }
                }
            }
        } else {
            // Without a format nothing can be converted, so the error is reported and the task
            // keyed by the service's string is closed.
            CoreUtils.reportError(IllegalStateException("No format passed to ConvertToPdfService"))
            updateTask(toString(), true)
        }
    }

    companion object {
        /**
         * Entry point for both offline and server conversion; url is the server-visible location
         * of the source and path its local path, equal only for a local file that may be converted
         * on the device.
         */
        fun convertFile(service: ConvertToPdfService, url: String, prefs: SharedPreferences, name: String, path: String, intent: Intent) {
            service.showProgress(url, name)

            // Offline conversion needs all four conditions: same url and path, not a URL, a format
            // without sign-in, and offline capability.
            if (url == path && !CoreUtils.isUrl(url) && !service.format.requiresSignIn && canConvertOffline()) {
                // Local files are converted on the device instead of on the server
                convertToPdfOffline(service, File(path), false) {
                    // The callback receives the produced PDF, or null when offline conversion
                    // failed.
                    if (it != null) {
                        // The PDF is registered as a project so the finish event can carry its
                        // key.
                        val projectKey = Project.createFromFile(it.path, prefs, it.name, it.path, null).id
                        val title = service.title
                        // Requires a MIME type for "pdf"; the non-null assertion throws otherwise.
                        service.serviceScope.launch { OnDownload.addCompletedDownload(service, it, name, title, mimeTypeForExtension("pdf")!!) }

                        service.activeKey?.let { key -> service.clearNotification(key, null, true, true) }
                        // Announces completion with the project key, a finished message, an OPEN
                        // action and the PDF path as a JSON list.
                        Event(
                            "cmdFileDownloaded",
                            ConversionStatus(
                                "cmdFileDownloaded",
                                projectKey,
                                0,
                                100,
                                false,
                                true,
                                "${ResourceUtils.getString(R.string.finished)}\n$name",
                                FileAction.OPEN,
                                toJsonString(StringListTypeTokenTwo(), listOf(it.path))
                            )
                        ).send(0L)

                        service.updateTask(url, true)
                    } else {
                        // Offline failure offers a CONTACT action instead of a retry through the
                        // server.
                        service.showFailure(
                            intent, url,
                            ResourceUtils.formatString(R.string.failed_to_process_s, name),
                            action = FileAction.CONTACT
                        )
                    }
                }

                // Stops here so the server is never contacted for a locally converted file.
                return
            }

            val format = service.format
            // The form carries the user's credentials and plan, and the source URL under the
            // format's own field name (e.g. doc_file for DOC and DOCX).
            var builder = FormBody.Builder()
                .add("token", getCurrentUserToken())
                .add("hash", currentUserHash.orEmpty())
                .add("user_id", getCurrentUserId())
                .add("environment", AppEnvironment.environmentName)
                .add("user_type", if (isPremium()) "premium" else "free")
                .add("push", "y")
                .add(format.urlField, url)
                .apply {
                    // The push player id is added only when one exists.
                    getOneSignalId()?.let { add("player_id", it) }

                    if (!isPremium())
                        // Free users tell the server their page limit, which leads to the 412
                        // response handled below.
                        add("max_pages", AppEnvironment.maxFreePages().toString())
                }

            // Enum names render as e.g. "Convert DOCX to PDF".
            Analytics.track("Convert $format to PDF", true, true)

            // Posts to the format's endpoint on the PDF server; error bodies are parsed too, so
            // the 412 branch can read the page count.
            FirestarterK<JSONObject>(
                service.serviceScope, format.endpoint,
                builder.build(),
                AppEnvironment.pdfServerUrl(),
                true,
                parseErrorResponse = true
            ) { response ->
                if (service.isCancelled(url)) {
                    // A cancelled task drops its path and name mappings and ignores the server's
                    // reply; the lambda's result is whether a PDF entry is still stored for the
                    // URL.
                    prefs.removeKey("prefsKeyUrlForPath_$path")

                    prefs.removeKey("prefsKeyNameForUrl_$url")

                    prefs.contains("prefsKeyPdfFilePathForUrl_$url")
                } else {
                    // Result is the parsed JSON body and may be null, which sends 200 and 412
                    // replies to the generic failure branch.
                    val result = response.result
                    val status = response.status

                    // Success here means the job was accepted; the PDF itself arrives later.
                    if (status == 200 && result != null) {
                        val queueSize = try {
                            // optInt yields 0 when the field is absent; -1 only when reading
                            // throws, which suppresses the upgrade offer.
                            result.optInt("queue_size")
                        } catch (e: Throwable) {
                            -1
                        }
                        val notificationId = NotificationService.notificationIdFor(url)
                        // Free users with a known queue position get an upgrade intent for faster
                        // processing.
                        val upgradeIntent = if (!isPremium() && queueSize >= 0) {
                            PendingIntent.getActivity(
                                service, notificationId, createIntent(
                                    service,
                                    UpgradeActivity::class.java,
                                    "argReason" to "Convert faster",
                                    "item" to notificationId
                                ), pendingIntentFlags()
                            )
                        }
                        else
                            null

                        // Shows an ongoing processing notification with the queue text; its
                        // builder callback adds the upgrade button and clears the path mapping.
                        service.showStatus(
                            url,
                            queueSizeText(queueSize),
                            ResourceUtils.formatString(R.string.processing_s, name),
                            if (upgradeIntent != null) FileAction.UPGRADE_PROCESSING else null,
                            upgradeIntent,
                            ongoing = true
                        ) {
                            if (upgradeIntent != null)
                                it.addActionButton(R.drawable.ic_trending_up_24dp, R.string.upgrade_for_faster_processing, upgradeIntent)

                            prefs.removeKey("prefsKeyUrlForPath_$path")
                        }
                        // A converted file the server names is fetched into the user's PDFs
                        result.optString("url").takeIf { it.isNotEmpty() }?.let { pdfUrl ->
                            service.serviceScope.launch { startConvertToPdfService(service, format, pdfUrl, intent.getLongExtra("argFolderId", 0L), name) }
                        }
                    } else if (status == 412 && result != null) {
                        // The document has more pages than the free plan allows
                        val notificationId = NotificationService.notificationIdFor(path)
                        // The page-limit failure offers an upgrade; the body must contain "pages",
                        // since getInt throws when it is missing.
                        service.showFailure(
                            null, url,
                            ResourceUtils.formatString(R.string.upgrade_for_files_with_more_than_d_pages, AppEnvironment.maxFreePages()),
                            ResourceUtils.getQuantityString(R.plurals.p_page_limit, result.getInt("pages")),
                            FileAction.UPGRADE,
                            PendingIntent.getActivity(
                                service,
                                notificationId,
                                createIntent(
                                    service,
                                    UpgradeActivity::class.java,
                                    "argReason" to "Convert bigger file",
                                    "item" to notificationId
                                ),
                                pendingIntentFlags()
                            )
                        ) {
                            prefs.removeKey("prefsKeyUrlForPath_$path")

                            prefs.removeKey("prefsKeyNameForUrl_$url")

                            prefs.contains("prefsKeyPdfFilePathForUrl_$url")
                        }
                    } else if (status == 415) {
                        // 415 means the server rejected the format, so the user is offered to
                        // upload another file.
                        service.showFailureWithHelp(
                            null, url,
                            ResourceUtils.formatString(R.string.failed_to_upload_s, name),
                            R.string.unsupported_file_format,
                            FileAction.UPLOAD_OTHER
                        ) {
                            prefs.removeKey("prefsKeyUrlForPath_$path")

                            prefs.removeKey("prefsKeyNameForUrl_$url")

                            prefs.contains("prefsKeyPdfFilePathForUrl_$url")
                        }
                    } else {
                        // Any other status, or a 200 or 412 without a body, shows a generic
                        // failure with the original intent for a retry, removing only the name
                        // mapping.
                        service.showFailure(intent, url) {
                            prefs.removeKey("prefsKeyNameForUrl_$url")
                        }
                    }
                }
            }
        }
    }
}
