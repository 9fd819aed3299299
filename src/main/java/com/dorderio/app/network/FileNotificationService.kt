package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.resString
import com.dorderio.core.base.appContext
import com.dorderio.core.base.gson
import com.dorderio.core.util.channelIdFor
import com.dorderio.core.util.withNotificationManager
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the services that upload, convert or fetch files. Each task is keyed by its file's path
 * or URL: its progress, status and failure are shown as notifications under that key and posted as
 * events ([progressEvent], [successEvent], [failEvent]) carrying a [ConversionStatus]; the last one
 * posted is kept in the user preference [userPrefsStatusKey] (a task over without one drops its own).
 */
abstract class FileNotificationService(
    private val userPrefsStatusKey: String?,
    val progressEvent: String?,
    val successEvent: String?,
    val failEvent: String?
) : NotificationService() {

    /** What the service does, as its notifications name it. */
    open val title: String
        get() = resString(R.string.processing)

    open val actionTitle: String
        get() = title

    open val isSignInRequired: Boolean
        get() = false

    /** The name of the file format the service works on, when it has one. */
    open val formatName: String?
        get() = null

    open val progressEventStatusHeading: String
        get() = progressHeading

    /** The key of the task now shown in progress. */
    var activeKey: String? = null
        private set

    val serviceScope: CoroutineScope get() = scope

    private fun post(event: String?, uri: String, progress: Int, failed: Boolean, done: Boolean, text: String?, action: FileAction? = null) {
        if (event != null)
            Event(event, data = ConversionStatus(event, uri, notificationIdFor(uri), progress, failed, done, text, action).also { keepStatus(userPrefsStatusKey, it) }).post()
    }

    private fun record(key: String, finished: Boolean) {
        if (finished && keptStatus(userPrefsStatusKey)?.key == key) keepStatus(userPrefsStatusKey, null)
    }

    /** Records the task [key] as running, or as over: then its notification goes and the service goes on with its queue. */
    fun updateTask(key: String, finished: Boolean) {
        record(key, finished)
        if (finished) {
            if (activeKey == key) activeKey = null
            hideNotification(key, stopForeground = true)
        } else {
            activeKey = key
        }
    }

    fun isCancelled(uri: String): Boolean = isCancelRequestFor(uri)

    /** The task [key] is recorded as running and not over yet. */
    fun isPending(key: String): Boolean = keptStatus(userPrefsStatusKey)?.let { it.key == key && it.isActive() } == true

    fun showProgress(uri: String, text: String) {
        activeKey = uri
        record(uri, false)
        showProgressNotification(uri, text, indeterminate = true)
        post(progressEvent, uri, 0, false, false, text)
    }

    /** The progress notification in the form the upload steps show it, reusing [notification] when given. */
    protected fun showProgressNotification(
        uri: String,
        text: String,
        progress: Int,
        animate: Boolean,
        ongoing: Boolean,
        update: Boolean = false,
        notification: NotificationCompat.Builder? = null
    ): NotificationCompat.Builder {
        activeKey = uri
        if (!update)
            post(progressEvent, uri, progress, false, false, text)
        return showProgressNotification(uri, text, progress, animate, notificationBuilder = (notification ?: defaultProgressNotificationBuilder).setOngoing(ongoing), log = !update)
    }

    /** Removes the task's notification; [finished] also ends the task, with [text] as its last status. */
    fun clearNotification(uri: String, text: String? = null, stopForeground: Boolean = false, finished: Boolean = false) {
        if (activeKey == uri) activeKey = null
        hideNotification(uri, stopForeground)
        if (finished) {
            record(uri, true)
            if (text != null) post(progressEvent, uri, 100, false, true, text)
        }
    }

    /** The server has the task: a notification of its [text] status until the result arrives as a push. */
    fun showStatus(
        uri: String,
        text: String,
        heading: String?,
        action: FileAction? = null,
        pendingIntent: PendingIntent? = null,
        ongoing: Boolean = false,
        modify: (NotificationCompat.Builder) -> Unit = {}
    ) {
        if (activeKey == uri) activeKey = null
        showSuccessNotification(uri, text, heading, pendingIntent) {
            it.setOngoing(ongoing)
            modify(it)
        }
        post(progressEvent, uri, 100, false, false, text, action)
    }

    /** The task failed: a failure notification (with a retry button when [retryIntent] is given) and the fail event. */
    fun showFailure(
        retryIntent: Intent?,
        uri: String,
        text: String = formattedString(R.string.failed_to_process_s, formatName ?: title),
        heading: String? = null,
        action: FileAction? = null,
        pendingIntent: PendingIntent? = null,
        onShown: (() -> Unit)? = null
    ) {
        if (activeKey == uri) activeKey = null
        record(uri, true)
        showFailureNotification(retryIntent, uri, text, heading, pendingIntent)
        post(failEvent, uri, 0, true, false, text, action ?: if (retryIntent != null) FileAction.RETRY else null)
        onShown?.invoke()
    }

    fun showFailureWithHelp(
        retryIntent: Intent?,
        uri: String,
        text: String,
        @StringRes help: Int,
        action: FileAction? = null,
        onShown: (() -> Unit)? = null
    ) = showFailure(retryIntent, uri, text, resString(help), action, onShown = onShown)

    companion object {
        /** The download of [name] from [url] is over: the file event the projects list shows (a zip is not opened in the app). */
        fun showNotification(url: String, name: String, isZip: Boolean = false) = notifyDownloaded(url, name, openable = !isZip)

        /** The notification of the file [name] fetched from [url] goes. */
        fun cancel(url: String, name: String) = appContext.withNotificationManager(true) { cancel(notificationIdFor(url)) }

        /** The file [name] could not be fetched from [url]: a failure notification under its key. */
        fun notifyFailure(url: String, name: String?) = notify(url, "5.priority", R.string.error, android.R.drawable.stat_sys_warning, formattedString(R.string.failed_to_process_s, name ?: url)) {}

        /** The file [name] is being fetched from [url]: a progress notification under its key. */
        fun updateNotification(url: String, name: String?, showIndeterminateProgress: Boolean) =
            notify(url, "2.info", R.string.system, android.R.drawable.stat_sys_download, name ?: url) { it.setOngoing(true).setProgress(0, 0, showIndeterminateProgress) }

        private fun notify(url: String, channel: String, @StringRes channelName: Int, icon: Int, text: String, modify: (NotificationCompat.Builder) -> Unit) {
            val builder = NotificationCompat.Builder(appContext, channelIdFor(appContext, channel, resString(channelName)))
                .setSmallIcon(icon).setContentText(text)
            modify(builder)
            appContext.withNotificationManager(true) { notify(notificationIdFor(url), builder.build()) }
        }

        /** The system fetches [name] from [url] for the request [requestId] of the company [companyId]: a status notification headed [header]. */
        fun showDownloadedNotification(url: String, name: String, requestId: String, companyId: String, header: String) =
            notify(url, "2.info", R.string.system, android.R.drawable.stat_sys_download, name) { it.setContentTitle(header).setSubText(companyId).setGroup(requestId) }

        /** The system has fetched the result of [url]: the file event the projects list shows, with an open action if [openable]. */
        fun notifyDownloaded(url: String, name: String, openable: Boolean) {
            val text = resString(R.string.download_complete) + "\n" + name
            Event(
                "cmdFileDownloaded",
                data = ConversionStatus("cmdFileDownloaded", url, notificationIdFor(url), 100, false, true, text, if (openable) FileAction.OPEN else null)
            ).post()
        }
    }
}

/** Keeps [status] (null: none) as the one status of a service's tasks under [prefsKey], a JSON string as the tools' polling reads it. */
internal fun keepStatus(prefsKey: String?, status: ConversionStatus?) {
    if (prefsKey != null) userPreferences.edit().putString(prefsKey, status?.toJsonString()).apply()
}

/** The status kept under [prefsKey], if any. */
internal fun keptStatus(prefsKey: String?): ConversionStatus? =
    prefsKey?.let { userPreferences.getString(it, null) }?.let { gson.fromJson(it, ConversionStatus::class.java) }
