package com.dorderio.app.network

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.resString
import com.dorderio.pdf.R
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.downloadManager
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the services that have the server make a file and then fetch it. Each step is shown as
 * a notification keyed by the task's uri and posted as an event ([progressEvent], [successEvent],
 * [failEvent]) carrying a [ConversionStatus]; the last one posted is kept in the preference
 * [statusPrefsKey] (a task over without one drops its own).
 */
abstract class FileDownloadService(
    private val progressEvent: String = "cmdFileDownloadProgress",
    private val successEvent: String = "cmdFileDownloaded",
    private val failEvent: String = "cmdFileDownloadFail",
    private val statusPrefsKey: String = "prefsKeyDownloadStatus"
) : NotificationService() {

    val serviceScope: CoroutineScope get() = scope

    private fun post(event: String, uri: String, progress: Int, failed: Boolean, done: Boolean, text: String?, action: FileAction? = null) =
        Event(event, data = ConversionStatus(event, uri, notificationIdFor(uri), progress, failed, done, text, action).also { keepStatus(statusPrefsKey, it) }).post()

    private fun record(key: String, finished: Boolean) {
        if (finished && keptStatus(statusPrefsKey)?.key == key) keepStatus(statusPrefsKey, null)
    }

    /** Records the task [key] as running, or as over: then its notification goes and the service goes on with its queue. */
    fun finishTask(key: String, finished: Boolean) {
        record(key, finished)
        if (finished)
            hideNotification(key, stopForeground = true)
    }

    fun notifyProgress(uri: String, text: String, notify: Boolean = false) {
        record(uri, false)
        showProgressNotification(uri, text, indeterminate = true, log = notify)
        post(progressEvent, uri, 0, false, false, text)
    }

    /** The server has queued the task: an ongoing notification until its result arrives. */
    fun notifyProcessing(uri: String, text: String, heading: String, modify: NotificationCompat.Builder.() -> Unit = {}) {
        showSuccessNotification(uri, text, heading) {
            it.setOngoing(true)
            it.modify()
        }
        post(progressEvent, uri, 100, false, false, text)
    }

    /** The task is over: a "finished" notification (or a failure one) replaces its progress. */
    fun notifyFinished(uri: String, success: Boolean) {
        record(uri, true)
        if (success)
            showSuccessNotification(uri, resString(R.string.finished), progressHeading)
        else
            showFailureNotification(null, uri, formattedString(R.string.failed_to_process_s, progressHeading))
        post(if (success) successEvent else failEvent, uri, 100, !success, success, null)
    }

    fun notifyError(retryIntent: Intent?, uri: String, text: String, heading: String? = null, modify: ((NotificationCompat.Builder) -> Unit)? = null) {
        record(uri, true)
        showFailureNotification(retryIntent, uri, text, heading, modify = modify)
        post(failEvent, uri, 0, true, false, text)
    }

    fun notifyErrorRes(retryIntent: Intent?, uri: String, text: String, @StringRes headingId: Int) =
        notifyError(retryIntent, uri, text, resString(headingId))

    fun sendNotification(retryIntent: Intent?, uri: String, text: String, action: FileAction? = null) {
        record(uri, true)
        showFailureNotification(retryIntent, uri, text)
        post(failEvent, uri, 0, true, false, text, action)
    }

    /** The heading of the progress this service shows while a task runs. */
    open val progressEventStatusHeading: String
        get() = progressHeading

    /** The downloads prepared ([prepareDownload]) and not yet handed to the system, by URL. */
    private val preparedDownloads = java.util.concurrent.ConcurrentHashMap<String, PreparedDownload>()

    private class PreparedDownload(val name: String, val reportErrors: Boolean, val visibleInDownloads: Boolean)

    fun isCancelled(uri: String): Boolean = isCancelRequestFor(uri)

    /**
     * Records the download of [url] as [name] as a running task, to be handed to the system once its link answers
     * ([enqueuePreparedDownload]); [includeDownloadsFolderInFileExplorer] lists it in the system's downloads.
     */
    fun prepareDownload(url: String, name: String, reportErrors: Boolean, includeDownloadsFolderInFileExplorer: Boolean) {
        preparedDownloads[url] = PreparedDownload(name, reportErrors, includeDownloadsFolderInFileExplorer)
        notifyProgress(url, formattedString(R.string.processing_s, name))
    }

    /**
     * Has the system's download manager fetch the download prepared for [url]; the download id then leads to [url]
     * as its request ("prefsKeyShareAfterDownload_<id>"), as the download receiver reads it. False when it can't.
     */
    fun enqueuePreparedDownload(url: String): Boolean {
        val prepared = preparedDownloads.remove(url) ?: return false
        val id = try {
            downloadManager.enqueue(
                DownloadManager.Request(Uri.parse(url))
                    .setTitle(prepared.name)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, prepared.name)
                    .apply { @Suppress("DEPRECATION") setVisibleInDownloadsUi(prepared.visibleInDownloads) }
            )
        } catch (e: Exception) {
            if (prepared.reportErrors) ErrorReporter.report(e)
            return false
        }
        userPreferences.edit().putString("prefsKeyShareAfterDownload_$id", url).apply()
        return true
    }

    /** The system fetches the file of [uri] as [name]: a status notification of [text] under the task [key]. */
    fun showProgress(intent: Intent, uri: String, name: String, key: String, text: String) {
        record(key, false)
        showSuccessNotification(uri, text, name)
        post(progressEvent, key, 0, false, false, text)
    }

    /** The service is done with the task [key] (the system goes on with its download) and goes on with its queue. */
    fun releaseTask(key: String) {
        record(key, true)
        hideCurrentNotification(stopForeground = true)
    }

    /** The download of [uri] failed: its failure notification (retrying [retryIntent]) ends the task. */
    fun showFailure(retryIntent: Intent?, uri: String, text: String) {
        preparedDownloads.remove(uri)
        notifyError(retryIntent, uri, text)
    }
}
