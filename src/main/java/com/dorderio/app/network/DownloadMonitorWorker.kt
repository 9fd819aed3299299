/*
 * Restarts monitoring of a download after a delay. scheduleReattempt removes the download, then
 * queues one-time work named after the download id, carrying the id, url, name and the next
 * attempt count. When that work runs, doWork reads the same keys back and starts
 * DownloadMonitorService with them, so the key strings in both places must match.
 */
package com.dorderio.app.network

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.logException
import com.dorderio.core.util.newIntentForClass
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.withContext

class DownloadMonitorWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        try {
            // A missing id reads as 0, which the check below treats as absent.
            val id = inputData.getLong("extra_download_id", 0L)
            val item = inputData.getString("item")
            val text = inputData.getString("text")
            val attempt = inputData.getInt("AUTO_RETRY_ATTEMPT", 0)

            // If any value is missing, no service starts and the work still reports success.
            if (id != 0L && item != null && text != null)
                applicationContext.startService(newIntentForClass(
                    applicationContext,
                    DownloadMonitorService::class.java,
                    "extra_download_id" to id,
                    "item" to item,
                    "text" to text,
                    "AUTO_RETRY_ATTEMPT" to attempt
                ))
        } catch (e: Throwable)  {
            // Cancellation is rethrown so the worker stops; any other error is logged and
            // swallowed.
            if (e is CancellationException)
                throw e
            else
                logException(6, e)
        }

        // Success is returned even after an error, so WorkManager never retries this work itself.
        return Result.success()
    }

    companion object {
        private const val WORKER_NAME = "DownloadMonitorWorker_"

        /** Removes the download and schedules a delayed worker that restarts monitoring it. */
        suspend fun scheduleReattempt(
            context: Context,
            downloadId: Long,
            url: String,
            name: String,
            autoRetryAttempt: Int
        ) = withContext(backgroundDispatcher) {
            OnDownload.removeDownload(context, downloadId)

            // With KEEP, a request for an id that already has pending work is dropped, not queued
            // again.
            WorkManager.getInstance(context).beginUniqueWork(
                WORKER_NAME + downloadId,
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(DownloadMonitorWorker::class.java)
                    .setInitialDelay(if (autoRetryAttempt == 0) 3L else 10L, TimeUnit.SECONDS)
                    .setInputData(
                        Data.Builder()
                            .putLong("extra_download_id", downloadId)
                            .putString("item", url)
                            .putString("text", name)
                            .putInt("AUTO_RETRY_ATTEMPT", autoRetryAttempt + 1)
                            .build()
                    )
                    .build()
            ).enqueue()
        }
    }
}
