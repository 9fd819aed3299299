/*
 * Reads the DownloadManager row for one finished download and acts on its status. A successful
 * download goes to onCompleted. A failed one either schedules an automatic retry against a
 * fallback S3 host and posts a "preparing" notification, or is reported through onFailure with an
 * optional tap action for reporting the issue. Other statuses, such as pending or running, fall
 * through the when and do nothing.
 */
package com.dorderio.app.network

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.isEnterprise
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getInt
import com.dorderio.core.base.string
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.asKey
import com.dorderio.core.util.fileNameFromUrl
import com.dorderio.core.util.log
import com.dorderio.core.util.logException
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.createChannel
import com.dorderio.core.util.stringToUri
import com.dorderio.core.util.useSuspending
import com.dorderio.pdf.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException

internal suspend fun DownloadReceiver.downloadOnReceiveUseSuspending(
    c: Cursor?,
    downloadId: Long,
    bgScope: CoroutineScope,
    context: Context,
    requestId: String?,
    onDownload: OnDownload? = null,
    userPrefs: SharedPreferences
) {
    c.useSuspending { cursor ->
        if (cursor == null || !cursor.moveToFirst()) {
            logException(Exception("Download cancelled (cursor query failed): $downloadId"))
            withContext(mainDispatcher) { downloadFailedEvent(onDownload) }
            return@useSuspending
        }

        val remoteUrl = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
        // Any error while parsing the local URI turns the path into an empty string, which later
        // makes the file name come from the remote URL. Cancellation is rethrown so that coroutine
        // cancellation is not swallowed.
        val fileLocation = try {
            stringToUri(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))).path!!
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            ""
        }
        val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))

        when (status) {
            DownloadManager.STATUS_SUCCESSFUL -> onCompleted(downloadId, remoteUrl!!, fileLocation, context, requestId, onDownload, userPrefs)
            DownloadManager.STATUS_FAILED -> {
                val (reason, reasonString) = DownloadMonitorService.getFailureReason(cursor)
                log("Download failed: $downloadId ${if (!isEnterprise) "($remoteUrl) " else ""}to $fileLocation, reason $reasonString")
                // For example, with no local path, the name is derived from remoteUrl through
                // fileNameFromUrl.
                val fileName = if (fileLocation.isNotEmpty()) File(fileLocation).name else remoteUrl!!.fileNameFromUrl
                val errorMsg = DownloadMonitorService.buildFailureMessage(reason, fileName!!, cursor)

                // The key is built per download id, so each download keeps its own count of
                // earlier retry attempts.
                val prefsKeyAutoRetryAttemptFor = "prefsKeyAutoRetryAttemptFor_$downloadId"
                val prev = getDefaultPreferences().getInt(prefsKeyAutoRetryAttemptFor)
                // This id is shared by the retry notification and the PendingIntent request code,
                // so both refer to the same download.
                val notificationId = NotificationService.notificationIdFor(downloadId.toString())
                // The range is inclusive, so codes 400 through 500 and also 503 qualify. For
                // example, reason 404 with prev 1 retries, while prev 2 skips to the failure
                // branch.
                if ((reason in 400..500 || reason == 503) && prev < 2) {
                    // Auto-retry
                    val fallbackHost = getDefaultPreferences().getString("prefsKeyS3PingResolver", "s3.us-east-1.amazonaws.com")
                    val remoteUrlWithFallback = remoteUrl!!.replace("s3.amazonaws.com", fallbackHost!!)

                    DownloadMonitorWorker.scheduleReattempt(context, downloadId, remoteUrlWithFallback, fileName, prev)

                    val notificationManager = context.notificationManager
                    val channelId = createChannel(notificationManager, "2.info", string(R.string.system))
                    notificationManager.notify(
                        notificationId,
                        NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setColor(accentColor(context))
                            .setAutoCancel(true)
                            .setOngoing(false)
                            .setContentText(fileName)
                            .setContentTitle(string(R.string.preparing_file))
                            .build()
                    )
                } else {
                    // When errorMsg.second is false, tapping the notification opens
                    // RedirectActivity at the report-issue target, with an item key built from
                    // reasonString, or "download_error" when reasonString is null. Otherwise no
                    // tap action is attached.
                    val contentIntent = if (!errorMsg.second) PendingIntent.getActivity(
                        /* context = */ context,
                        /* requestCode = */ notificationId,
                        /* intent = */ newIntentForClass(
                            context,
                            RedirectActivity::class.java,
                            "index" to RedirectTarget.REPORT_ISSUE.ordinal,
                            "item" to "download_${reasonString?.asKey ?: "error"}"
                        ),
                        /* flags = */ pendingIntentFlags
                    ) else null
                    // The user-facing message is errorMsg.first.
                    onFailure(downloadId, remoteUrl, fileName, errorMsg.first, context, onDownload, contentIntent)
                }
            }
        }
    }
}
