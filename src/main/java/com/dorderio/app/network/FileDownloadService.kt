package com.dorderio.app.network

import android.content.Intent
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.resString
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the services that have the server make a file and then fetch it. Each step is shown as
 * a notification keyed by the task's uri and posted as an event ([progressEvent], [successEvent],
 * [failEvent]) carrying a [ConversionStatus]; unfinished task keys are kept in the preference
 * [statusPrefsKey].
 */
abstract class FileDownloadService(
    private val progressEvent: String = "cmdFileDownloadProgress",
    private val successEvent: String = "cmdFileDownloaded",
    private val failEvent: String = "cmdFileDownloadFail",
    private val statusPrefsKey: String = "prefsKeyDownloadStatus"
) : NotificationService() {

    val serviceScope: CoroutineScope get() = scope

    private fun post(event: String, uri: String, progress: Int, failed: Boolean, done: Boolean, text: String?, action: FileAction? = null) =
        Event(event, data = ConversionStatus(event, uri, notificationIdFor(uri), progress, failed, done, text, action)).post()

    private fun record(key: String, finished: Boolean) {
        val keys = userPreferences.getStringSet(statusPrefsKey, emptySet())!!.toMutableSet()
        if (finished) keys.remove(key) else keys.add(key)
        userPreferences.edit().putStringSet(statusPrefsKey, keys).apply()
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
}
