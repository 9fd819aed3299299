/*
 * Handles a download-complete broadcast by finding an optional share-after-download request for
 * the download id, then querying the download manager for that id under a shared mutex. The
 * request is found in two steps: the download id maps to a request id in the preferences, and that
 * request id maps to a JSON-serialized OnDownload. If the query throws, the code reports it, may
 * schedule removal of the download, picks a fallback action from the request's fields and returns
 * early. Otherwise the cursor, both preference values and the scope go to the receiver for normal
 * processing.
 */
package com.dorderio.app.network

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.downloadManager
import com.dorderio.core.util.launchWithContext
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.useSuspending
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.text.contains

/**
 * Handles a finished download: reads the pending share request for it from the user preferences,
 * queries the download status while holding the download manager lock and then processes the result.
 */
internal suspend fun CoroutineScope.handleDownloadComplete(receiver: DownloadReceiver, intent: Intent, context: Context) {
    // A missing extra yields 0, which later stops the failure branch from trying to remove a
    // download.
    val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
    val symUserPreferences = getUserPreferences()
    val shareAfterDownloadKey = "prefsKeyShareAfterDownload_$downloadId"
    // The value stored for the download id is a request id, which keys the serialized share request
    val shareAfterDownloadPrefs = symUserPreferences.getString(shareAfterDownloadKey, null)
    // Any failure in this lookup other than cancellation gives null, so the download is still
    // handled, just without a share request.
    val shareAfterDownload: OnDownload? = shareAfterDownloadPrefs?.let { requestId ->
        try {
            val json = symUserPreferences.getString("prefsKeyShareAfterDownload_$requestId", null)
            // "{}" is treated like a missing entry, so an empty serialized object never becomes an
            // OnDownload.
            if (json == null || json == "{}") {
                null
            } else {
                val type = object : TypeToken<OnDownload>() {}.type
                try {
                    gson.fromJson<OnDownload>(json, type)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // Only a syntax error whose message mentions a duplicate key is retried; every
                    // other parse failure is reported and gives null.
                    if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
                        ErrorReporter.reportWarning(Exception("Duplicate JSON key, falling back to remove duplicates and retry", e))
                        try {
                            // The retry parses into a JsonObject, writes it back with toJsonString
                            // and decodes that with defaultGson; if either step returns null, the
                            // request is null.
                            gson.fromJson(json, object : TypeToken<JsonObject>() {})
                                ?.let { toJsonString(it) }
                                ?.let { defaultGson.fromJson<OnDownload>(it, type) }
                        } catch (e: CancellationException) {
                            throw e
                        } catch (t: Throwable) {
                            ErrorReporter.reportError(Exception("$type cannot be deserialized from $json", t))
                            null
                        }
                    } else {
                        ErrorReporter.reportError(Exception("$type cannot be deserialized from $json", e))
                        null
                    }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Keep the fail safe such that this is just a best effort.
            ErrorReporter.log(6, t)
            null
        }
    }
    val mutex = OnDownload.downloadManagerMutex

    // The lock covers the query and, if it fails, the whole fallback branch, including the
    // dispatcher switches and receiver.onFailure.
    val status = mutex.withLock {
        try {
            downloadManager(context).query(DownloadManager.Query().setFilterById(downloadId))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            ErrorReporter.reportError(Exception("Download status query failed (caused by Xiaomi ROM bug): $downloadId", t))
            Analytics.track("Downloaded file")

            // An id of 0 means no id was delivered, so nothing is removed; otherwise removal runs
            // in a separately launched block.
            if (downloadId != 0L) {
                launchWithContext(context, true) {
                    removeDownloadLocked(this, downloadId)
                }
            }

            when {
                // The branches are checked in order, so a request with both printOrder and
                // shareToPackage set goes only to printPdfDownloadedEvent.
                shareAfterDownload?.printOrder != null -> withContext(mainDispatcher()) {
                    printPdfDownloadedEvent(shareAfterDownload)
                }

                // Any one of these five options sends the failure to the receiver with a
                // device-specific message instead of a plain toast.
                shareAfterDownload != null && (shareAfterDownload.shareToPackage != null || shareAfterDownload.zipUnzip ||
                    shareAfterDownload.setPassword != null || shareAfterDownload.secure ||
                    shareAfterDownload.customIntentAction != null) -> {
                    val msg = StringBuilder("Update ${Build.MODEL}").run {
                        append(" to latest firmware or contact ")
                        val bs = Build.BRAND
                        // An empty brand falls back to the manufacturer name in the message.
                        append(bs.ifEmpty { Build.MANUFACTURER })
                        append(" to solve your problem")
                        toString()
                    }
                    receiver.onFailure(
                        downloadId,
                        null,
                        null,
                        msg,
                        context,
                        shareAfterDownload
                    )
                }

                else -> withContext(mainDispatcher()) {
                    // Reached without a request, or with one that sets none of the options above.
                    fileDownloadedToast(context)
                }
            }
            // withLock is inline, so this returns from handleDownloadComplete itself and the
            // cursor processing below is skipped.
            return
        }
    }

    // The receiver gets both the raw preference value and the decoded request, and the request may
    // be null.
    status.useSuspending { cursor ->
        receiver.downloadOnReceiveUseSuspending(
            cursor,
            downloadId,
            this@handleDownloadComplete,
            context,
            shareAfterDownloadPrefs,
            shareAfterDownload,
            symUserPreferences
        )
    }
}
