/*
 * Handles the end of a download. onReceive passes each broadcast to handleDownloadComplete in a
 * coroutine on the app scope. onCompleted checks whether the download id matches the PDF path
 * stored for its URL. If it does not, the download goes to onDownload or to
 * onCompletedAddDownloadAlt. If it does, the URL is added to the JSON list of PDF URLs in
 * SharedPreferences, with path and URL mappings and a conversion status, and then passed to
 * onCompletedAddDownload. onFailure posts a warning notification (with a retry action aimed at
 * DownloadMonitorService, or a toast instead), then passes the failure to onFailureEvent on the IO
 * dispatcher.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.app.NotificationCompat
import com.dorderio.app.ExceptionLogger
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.utilities.Constants
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.editor
import com.dorderio.core.base.formatString
import com.dorderio.core.base.getString
import com.dorderio.core.base.gson
import com.dorderio.core.base.hideNotificationTitle
import com.dorderio.core.base.removeKey
import com.dorderio.core.base.string
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.appScope
import com.dorderio.core.util.pendingServiceIntent
import com.dorderio.core.util.fileNameFromUrl
import com.dorderio.core.util.createChannel
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.isNetworkAvailable
import com.dorderio.core.util.mainContext
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.toJsonString
import com.dorderio.pdf.R
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadReceiver : BroadcastReceiver() {
    /**
     * Chooses one of three routes. An empty path fails. An id that differs from the id stored for
     * the URL goes to onDownload or to the alternate add. An id that matches is recorded as a PDF.
     * For example, with id 42, a stored value of "42" under the URL key selects the PDF route.
     */
    internal suspend fun onCompleted(
        id: Long, url: String, path: String, context: Context,
        requestId: String?, onDownload: OnDownload?, prefs: SharedPreferences
    ) {
        ErrorReporter.log("Download completed: $id to $path")

        // With no file path there is nothing to record, so the file name taken from the URL goes
        // into the failure message.
        if (path.isEmpty()) {
            ErrorReporter.logWarning("DOWNLOAD MISSING FILE PATH")

            val name = url.fileNameFromUrl
            val text = formatString(R.string.failed_to_download_s, name) + " " + string(R.string.please_try_again_soon)
            onFailure(id, url, name, text, context, onDownload)
        } else {
            // The URL key holds the download id as a string until this download is recorded. If
            // the URL is newly added below, the key is overwritten with the path.
            val isReport = prefs.getString("prefsKeyPdfFilePathForUrl_${url}") == "$id"

            if (!isReport) {
                // The share-after-download flag for this id is cleared before onDownload runs, so
                // it does not remain for a later completion.
                if (requestId != null) {
                    prefs.removeKey("prefsKeyShareAfterDownload_$id")
                    onDownload?.execute(context, url, path, requestId, prefs, downloadId = id)
                } else {
                    withContext(ioDispatcher()) {
                        onCompletedAddDownloadAlt(context, id, url, path)
                    }
                }
            } else {
                ErrorReporter.log("About to add $path to existing PDFs")
                // A missing list defaults to an empty JSON array.
                val pdfUrls = prefs.getString("prefsKeyPdfUrls", "[]")!!
                val listType = object : TypeToken<MutableList<String>>() {}.type

                // Parses the stored URL list. A JsonSyntaxException whose message mentions a
                // duplicate key gets one more attempt: the text is read as a map, re-serialized
                // and read again as a list. Any other failure is reported and gives null.
                // CancellationException is rethrown so coroutine cancellation still propagates.
                var pdfUrlsList: MutableList<String>? = runCatching {
                    gson().fromJson<MutableList<String>>(pdfUrls, listType)
                }.getOrElse {
                    if (it is CancellationException) throw it
                    val isDuplicateKeyException = it is JsonSyntaxException && it.message?.contains("duplicate key") == true

                    if (isDuplicateKeyException) {
                        ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", it)

                        runCatching {
                            val map = gson().fromJson(pdfUrls, object : TypeToken<Map<String, Any?>>() {})

                            map?.toJsonString()?.let { objectValid ->
                                defaultGson.fromJson<MutableList<String>>(objectValid, listType)
                            }
                        }.getOrElse { e ->
                            if (e is CancellationException) throw e
                            ErrorReporter.report(Exception("$listType cannot be deserialized from $pdfUrls", e))
                            null
                        }
                    } else {
                        ErrorReporter.report(Exception("$listType cannot be deserialized from $pdfUrls", it))
                        null
                    }
                }

                // Falls back to an empty list built from "[]" through the same parse-and-retry
                // steps.
                if (pdfUrlsList == null) {
                    pdfUrlsList = runCatching {
                        gson().fromJson<MutableList<String>>("[]", listType)
                    }.getOrElse {
                        if (it is CancellationException) throw it
                        val isDuplicateKeyException = it is JsonSyntaxException && it.message?.contains("duplicate key") == true

                        if (isDuplicateKeyException) {
                            ExceptionLogger.logException("Duplicate JSON key, falling back to remove duplicates and retry", it)

                            runCatching {
                                val map = gson().fromJson("[]", object : TypeToken<Map<String, Any?>>() {})

                                map?.toJsonString()?.let { objectValid ->
                                    defaultGson.fromJson<MutableList<String>>(objectValid, listType)
                                }
                            }.getOrElse { e ->
                                if (e is CancellationException) throw e
                                ErrorReporter.report(Exception("$listType cannot be deserialized from []", e))
                                null
                            }
                        } else {
                            ErrorReporter.report(Exception("$listType cannot be deserialized from []", it))
                            null
                        }
                    }
                }

                // Throws NullPointerException if both attempts above returned null.
                pdfUrlsList!!

                // New URLs go to the front, so ["b","c"] plus "a" gives ["a","b","c"]. A URL
                // already present leaves the preferences untouched.
                if (url !in pdfUrlsList) {
                    pdfUrlsList.add(0, url)
                    // Success status for this URL, tagged with the notification id derived from
                    // the URL.
                    val status = ConversionStatus(
                        "cmdPdfConvertSuccess", url, NotificationService.notificationIdFor(url), 100, false, false, ""
                    )
                    ErrorReporter.log("Added PDF, about to post $status")
                    // A value of 0 means no folder was chosen for this download.
                    val savedPdfFolderIdForPath = prefs.getLong("prefsKeyPdfFolderIdForPath_$id", 0L)

                    val editor = prefs.editor
                        .putString("prefsKeyPdfUrls", gson().toJson(pdfUrlsList, object : TypeToken<MutableList<String>>() {}.type))
                        .putString("prefsKeyPdfFilePathForUrl_${url}", path)
                        .putString("prefsKeyUrlForPath_$path", url)
                        .putString("prefsKeyConvertStatus", status.toJsonString())
                    // The folder choice moves from the id-based key to the path-based key. The old
                    // key is removed even when no folder was saved.
                    editor.remove("prefsKeyPdfFolderIdForPath_$id")

                    if (savedPdfFolderIdForPath != 0L)
                        editor.putLong("prefsKeyPdfFolderIdForPath_$path", savedPdfFolderIdForPath)

                    // commit writes synchronously, so the list and mappings are stored before the
                    // main-thread callback and the add step read them.
                    editor.commit()

                    withContext(mainDispatcher) {
                        onCompletedPdfSuccess(status)
                    }
                } else {
                    ErrorReporter.log("Already added")
                }

                // Runs whether or not the URL was newly added.
                withContext(ioDispatcher()) {
                    onCompletedAddDownload(context, id, url, path)
                }
            }
        }
    }

    /**
     * Reports a failed download through a notification or a toast, then through onFailureEvent.
     */
    internal suspend fun onFailure(
        id: Long,
        url: String?,
        name: String?,
        message: String,
        context: Context,
        onDownload: OnDownload?,
        errorResultActivity: PendingIntent? = null
    ) {
        val nm = notificationManager(context)

        // The notification id comes from the download id, so it stays the same across failures of
        // the same download. The retry intent uses it as well.
        val errorTag = NotificationService.notificationIdFor(id.toString())
        // Treated as a missing URL only when url is null and the message mentions firmware.
        val missingUrl = url == null && message.contains("firmware")
        // Without a name, the body shows the message plus a hint to check notifications. With a
        // name, it shows only the failed-to-download text.
        val nb = NotificationCompat.Builder(context, createChannel(nm, "2.info", string(R.string.system)))
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setColor(context.accentColor)
            .setAutoCancel(true)
            .setOngoing(false)
            .setContentText(if (name == null) "$message\n${formatString(R.string.check_your_notifications_for_requested_download)}" else formatString(R.string.failed_to_download_s, name))
            .setContentIntent(errorResultActivity)?.apply {
                // The first matching case sets the title. For example, when offline with titles
                // not hidden, the connection title wins. If no case matches, no title is set.
                when {
                    missingUrl ->
                        setContentTitle("Error, can't process download")
                    !context.isNetworkAvailable() ->
                        setContentTitle(string(R.string.please_check_your_connection))
                    !hideNotificationTitle() ->
                        setContentTitle(string(R.string.app_name_full))
                }
            }

        // A missing URL gets a toast rather than a retry button. The notification is still posted
        // below.
        if (missingUrl) {
            withContext(mainDispatcher) {
                onFailureToast(context, "Error, can't process download", message)
            }
        } else {
            // The retry intent sends the id, URL and name back to DownloadMonitorService.
            nb?.apply {
                addActionButton(
                    R.drawable.ic_refresh_24dp,
                    R.string.retry,
                    pendingServiceIntent(
                        context,
                        errorTag,
                        context.newIntentForClass<DownloadMonitorService>(
                            "extra_download_id" to id,
                            "item" to url,
                            "text" to name
                        ),
                        false
                    )
                )
            }
        }

        // When an error activity is given, it becomes the tap target and also backs a
        // contact-support action.
        if (errorResultActivity != null) {
            nb?.apply {
                setContentIntent(errorResultActivity)
                addAction(R.drawable.ic_support_menu, formatString(R.string.contact_s, Constants.supportContact), errorResultActivity)
            }
        }

        nm.notify(
            errorTag,
            nb?.build()
        )

        withContext(ioDispatcher()) {
            onFailureEvent(onDownload, missingUrl, url, message)
        }
    }

    /**
     * Returns at once. The work runs in a coroutine launched on the app scope with mainContext.
     */
    override fun onReceive(context: Context, intent: Intent) {
        context.appScope().launch(mainContext) {
            handleDownloadComplete(this@DownloadReceiver, intent, context)
        }
    }

    companion object {
        private const val MAX_AUTO_RETRY_ATTEMPTS = 2
    }
}
