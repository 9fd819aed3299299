/*
 * Watches and cancels system DownloadManager downloads for the app and turns their failure reasons
 * into user-facing messages. Each incoming intent either cancels the download named by
 * CANCEL_DOWNLOAD_ID or passes its extras to handleIntentBody for monitoring and retry.
 * onStartCommand records the start id before calling the base class, and handleIntent reads that
 * id synchronously before launching its coroutine. Every DownloadManager call here holds
 * OnDownload.downloadManagerMutex. The companion helpers map reason codes to names and messages
 * and do not touch instance state.
 */
package com.dorderio.app.network

import android.app.DownloadManager
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.util.LongSparseArray
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.base.formatString
import com.dorderio.core.base.string
import com.dorderio.core.util.fileNameFromUrl
import com.dorderio.core.util.downloadManager
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logException
import com.dorderio.core.util.uiDispatcher
import com.dorderio.core.util.useSuspending
import com.dorderio.pdf.R
import java.util.concurrent.CancellationException
import kotlin.math.ceil
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class DownloadMonitorService : FileDownloadService() {
  companion object {
    const val CANCEL_DOWNLOAD_ID = "CANCEL_DOWNLOAD_ID"
    const val AUTO_RETRY_ATTEMPT = "AUTO_RETRY_ATTEMPT"

    /**
     * Returns the raw reason code paired with a label. Known DownloadManager codes map to their
     * constant names, and any other number becomes its decimal text, so an HTTP 404 gives (404,
     * "404"). CancellationException is rethrown so coroutine cancellation is not swallowed by the
     * catch-all.
     */
    fun getFailureReason(cursor: Cursor): Pair<Int?, String?> {
      val reason = try {
        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
      } catch (e: CancellationException) {
        throw e
      } catch (e: Throwable) {
        null
      }

      val reasonText = when (reason) {
        DownloadManager.ERROR_CANNOT_RESUME -> "ERROR_CANNOT_RESUME"
        DownloadManager.ERROR_DEVICE_NOT_FOUND -> "ERROR_DEVICE_NOT_FOUND"
        DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "ERROR_FILE_ALREADY_EXISTS"
        DownloadManager.ERROR_FILE_ERROR -> "ERROR_FILE_ERROR"
        DownloadManager.ERROR_HTTP_DATA_ERROR -> "ERROR_HTTP_DATA_ERROR"
        DownloadManager.ERROR_INSUFFICIENT_SPACE -> "ERROR_INSUFFICIENT_SPACE"
        DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "ERROR_TOO_MANY_REDIRECTS"
        DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "ERROR_UNHANDLED_HTTP_CODE"
        DownloadManager.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
        DownloadManager.PAUSED_QUEUED_FOR_WIFI -> "PAUSED_QUEUED_FOR_WIFI"
        DownloadManager.PAUSED_UNKNOWN -> "PAUSED_UNKNOWN"
        DownloadManager.PAUSED_WAITING_FOR_NETWORK -> "PAUSED_WAITING_FOR_NETWORK"
        DownloadManager.PAUSED_WAITING_TO_RETRY -> "PAUSED_WAITING_TO_RETRY"
        // Reached only when the integer read threw. A string read that also fails is logged and
        // gives a null label.
        null -> try {
          // The reason column may hold text instead of a number
          cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
        } catch (e: CancellationException) {
          throw e
        } catch (e: Throwable) {
          logException(5, e)
          null
        }
        else -> reason.toString()
      }

      return reason to reasonText
    }

    /**
     * When text is not passed, downloadText must be non-null or the default throws. The three
     * paused-for-network codes pick the network message, and every other reason, null included,
     * picks the unknown-reason one. The instance showFailure runs on uiDispatcher.
     */
    suspend fun showFailure(
      reason: Int?,
      downloadText: String?,
      service: DownloadMonitorService,
      downloadId: Long,
      item: String?,
      text: String = when (reason) {
        DownloadManager.PAUSED_WAITING_TO_RETRY,
        DownloadManager.PAUSED_WAITING_FOR_NETWORK,
        DownloadManager.PAUSED_QUEUED_FOR_WIFI -> R.string.your_s1_has_interrupted_your_requested_s2_download_for_network_reasons

        else -> R.string.your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason_please_wait_or_contact_s3
      }.formatString(Build.MODEL, downloadText!!, Build.MANUFACTURER),
      showRetry: Boolean = false
    ) {
      withContext(uiDispatcher) {
        service.showFailure(downloadId, text, showRetry, item)
      }
    }

    /**
     * Returns the message with a flag saying whether a retry should be offered; only the storage
     * and device codes offer one.
     */
    fun buildFailureMessage(reasonCode: Int?, name: String, cursor: Cursor): Pair<String, Boolean> {
      val showRetry: Boolean
      val text: String
      when (reasonCode) {
        DownloadManager.ERROR_INSUFFICIENT_SPACE,
        DownloadManager.ERROR_FILE_ERROR,
        DownloadManager.ERROR_DEVICE_NOT_FOUND -> {
          showRetry = true
          // Size of the download in MB plus some headroom, or a fixed guess if unknown
          val mbRequired = try {
            // Needed space is the total size in MB, rounded up, plus 32. For example, 50,000,000
            // bytes is about 47.7 MB, which gives 48 + 32 = 80. If the column cannot be read, 100
            // is used.
            ceil(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)) / 1024.0 / 1024.0).toInt() + 32
          } catch (e: CancellationException) {
            throw e
          } catch (e: Throwable) {
            logException(5, e)
            100
          }
          text = R.string.your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason_please_ensure_d4_mb_or_contact_s3.formatString(Build.MODEL, name, Build.MANUFACTURER, mbRequired)
        }
        DownloadManager.ERROR_UNHANDLED_HTTP_CODE, DownloadManager.ERROR_TOO_MANY_REDIRECTS, DownloadManager.ERROR_HTTP_DATA_ERROR, DownloadManager.ERROR_CANNOT_RESUME -> {
          showRetry = false
          text = R.string.something_went_wrong_please_contact_s.formatString(string(R.string.support_at_app_com))
        }
        in 300 until 600 -> {
          showRetry = false
          text = R.string.something_went_wrong_please_contact_s.formatString(string(R.string.support_at_app_com))
        }
        else -> {
          // Reached for null, for the paused codes and for any other unlisted value.
          showRetry = false
          text = R.string.your_s1_has_interrupted_your_requested_s2_download_for_an_unknown_reason.formatString(Build.MODEL, name) + ' ' + R.string.please_try_again_later_or_contact_support_at_s.formatString(string(R.string.support_at_app_com))
        }
      }

      return text to showRetry
    }
  }

  /**
   * Stays -1 until the first onStartCommand call.
   */
  private var lastStartId = -1
  override val foregroundService = false
  internal val lastStatusForDownloadId = LongSparseArray<Int>()

  /** The file whose download was last reported as paused. */
  internal var lastFileName: String? = null

  /** Shows the download of [name] as stopped: a notification that can be swiped away unless [ongoing]. */
  internal fun updateFileNotification(name: String, ongoing: Boolean) =
    showSuccessNotification(name, name, string(R.string.request_cancelled)) { it.setOngoing(ongoing) }

  public override fun hideNotification(uri: String, stopForeground: Boolean) = super.hideNotification(uri, stopForeground)

  override fun handleIntent(intent: Intent) {
    // Captured here, outside the coroutine, so a later start command cannot change the id this
    // intent later stops.
    val startId = lastStartId
    val item = intent.getStringExtra("item")
    // With no "text" extra, the file name taken from the item URL is shown instead.
    val text = intent.getStringExtra("text") ?: item?.fileNameFromUrl
    val autoRetryAttempt = intent.getIntExtra(AUTO_RETRY_ATTEMPT, 0)
    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L)
    ProcessLifecycleOwner.get().lifecycleScope.launchSafely {
      val cancelDownloadId = intent.getLongExtra(CANCEL_DOWNLOAD_ID, 0L)
      // A value of 0L means the extra was absent, so the intent is treated as a monitor request.
      if (cancelDownloadId != 0L) {
        OnDownload.downloadManagerMutex.withLock {
          downloadManager.remove(cancelDownloadId)
        }
        // The notification is keyed by the download id as a string, so it must match the key used
        // when it was shown.
        withContext(uiDispatcher) {
          hideNotification(cancelDownloadId.toString())
          clearPendingFile()
          // Stop only the command that delivered this intent
          stopSelf(startId)
        }
      } else {
        handleIntentBody(
          retryUrl = item,
          originalDownloadId = downloadId,
          autoRetryAttempt = autoRetryAttempt,
          retryName = text,
          intent = intent,
          startId = startId,
        )
      }
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    lastStartId = startId
    super.onStartCommand(intent, flags, startId)
    // The system redelivers the last intent if the process is killed before stopSelf is called for
    // it.
    return START_REDELIVER_INTENT
  }

  /**
   * Only the query runs under the mutex. The cursor is read afterwards on ioDispatcher, so other
   * DownloadManager callers are not blocked while it is walked. The result is whatever
   * monitorDownloadCursor returns.
   */
  internal suspend fun monitorDownload(downloadId: Long): Boolean {
    val cursor = OnDownload.downloadManagerMutex.withLock {
      val dm = downloadManager
      val query = DownloadManager.Query()
      query.setFilterById(downloadId)
      dm.query(query)
    }
    return cursor.useSuspending(ioDispatcher) {
      monitorDownloadCursor(it, downloadId, this@DownloadMonitorService)
    }
  }
}
