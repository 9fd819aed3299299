package com.dorderio.app.network

import com.dorderio.app.utilities.userPreferences
import com.dorderio.core.base.getDefaultEditor
import com.dorderio.core.base.getDefaultPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.putString
import kotlinx.coroutines.delay

/**
 * Monitors a retried download.
 *
 * :: Behaviour ::
 * 1. If the retry [downloadId] differs from [originalDownloadId], moves the auto retry attempt, the pending share and
 *    the stored PDF file path from [originalDownloadId] over to [downloadId].
 * 2. Keeps polling [monitorDownload] until it returns false.
 */
internal suspend fun DownloadMonitorService.retryDownload(
    downloadId: Long?,
    originalDownloadId: Long,
    retryUrl: String?,
    autoRetryAttempt: Int
) {
    // Retry state is keyed by download ID, so it must follow the new ID or later lookups by that
    // ID miss it.
    if (downloadId != originalDownloadId) {
        getDefaultEditor().apply {
            remove("prefsKeyAutoRetryAttemptFor_$originalDownloadId")
            putInt("prefsKeyAutoRetryAttemptFor_$downloadId", autoRetryAttempt)
        }.apply()

        userPreferences.apply {
            val sharingInFlightForId = "prefsKeyShareAfterDownload_$originalDownloadId"
            val sharingInFlight = getString(sharingInFlightForId)
            // An empty string means no share is pending, so nothing is moved.
            if (sharingInFlight.isNotEmpty()) {
                edit().apply {
                    remove(sharingInFlightForId)
                    putString("prefsKeyShareAfterDownload_$downloadId", sharingInFlight)
                }.apply()
            }

            if (retryUrl != null) {
                val filePathKeyForUrl = "prefsKeyPdfFilePathForUrl_$retryUrl"
                // The path may also be stored under the URL with the S3 ping resolver host replaced by
                // s3.amazonaws.com, so we search for whichever form currently points to this PDF.
                val isFoundStoredForCurrentPrefix = getString(filePathKeyForUrl) == "$originalDownloadId"
                // Only checked when the current URL form does not match. A match means the stored
                // value equals the original ID as a string.
                val isFoundStoredForOtherPrefix =
                    !isFoundStoredForCurrentPrefix &&
                            getString(
                                "prefsKeyPdfFilePathForUrl_" + retryUrl.replace(
                                    getDefaultPreferences().getString("prefsKeyS3PingResolver", "s3.us-east-1.amazonaws.com")!!,
                                    "s3.amazonaws.com"
                                )
                            ) == "$originalDownloadId"

                if (isFoundStoredForCurrentPrefix || isFoundStoredForOtherPrefix)
                    // Always written under the retry URL as given, even when the match came from
                    // the other form.
                    putString(filePathKeyForUrl, "$downloadId")
            }
        }
    }

    delay(1000L)

    // Check again every 3 seconds for as long as the monitor keeps asking for it.
    while (monitorDownload(downloadId!!)) delay(3_000L)
}
