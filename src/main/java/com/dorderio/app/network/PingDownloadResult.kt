/*
 * Finishes a polled download once its outcome is known. On failure it posts an error notification
 * that keeps the retry intent, adds a network hint when offline, and offers a contact-support
 * action after an online retry. On success it may record a free PDF download, hands the file to
 * the service's convert, shrink or plain download path, then closes the URL's progress
 * notification.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import com.dorderio.app.RedirectActivity
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.onFreePdfDownload
import com.dorderio.app.utilities.isPdfDownloadUnlocked
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.formatStringResource
import com.dorderio.core.base.getStringResource
import com.dorderio.core.base.getBoolean
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.newIntentForClass
import com.dorderio.pdf.R
import java.util.UUID

/**
 * Holds one request's export options until polling ends; fromRetry marks an attempt that was
 * started from a retry.
 */
class PingDownloadResult(
    private val project: Project,
    private val format: Format,
    private val zip: Boolean,
    private val url: String,
    private val name: String,
    private val pages: IntArray?,
    private val requestId: String,
    private val shrink: Boolean,
    private val split: Boolean,
    private val retryIntent: Intent,
    private val shareToPackage: String?,
    private val printOrder: PrintOrder?,
    private val fromRetry: Boolean
) {
    suspend fun resumeWithResult(
        service: DownloadProjectService,
        success: Boolean,
        isNetworkAvailable: Boolean
    ) {
        if (!success) {
            // The title says processing or downloading according to service.isProcessing, and adds
            // the connection hint on a new line only when the network is down.
            service.notifyError(
                originalIntent = retryIntent,
                url = url,
                title = formatStringResource(
                    if (service.isProcessing)
                        R.string.failed_to_process_s
                    else
                        R.string.failed_to_download_s,
                    name
                ) + (if (isNetworkAvailable) {
                    ""
                } else {
                    "\n" + getStringResource(R.string.please_check_your_internet_connection_and_try_again)
                }),
                buttonPositive = (FileAction.CONTACT.takeIf { fromRetry && isNetworkAvailable }),
                populateNotificationBuilder = { notificationBuilder ->
                    if (fromRetry && isNetworkAvailable) {
                        // Shown under the same condition as buttonPositive; the request code comes
                        // from a random UUID so this pending intent stays distinct from others
                        // aimed at RedirectActivity.
                        notificationBuilder.addAction(
                            R.drawable.ic_email,
                            formatStringResource(R.string.contact_s, Constants.supportContact),
                            PendingIntent.getActivity(
                                service,
                                NotificationService.notificationIdFor(UUID.randomUUID().toString()),
                                newIntentForClass(
                                    service,
                                    RedirectActivity::class.java,
                                    Pair("index", RedirectTarget.REPORT_ISSUE.ordinal),
                                    Pair("item", "download_timeout")
                                ),
                                pendingIntentFlags()
                            )
                        )
                    }
                }
            )
        } else {
            // Counts a free PDF only for eligible projects exporting PDF while PDF downloads are
            // locked and the free-download preference is still false.
            if (project.isFreePdfEligible() && format.key() == Format.PDF.key() && !isPdfDownloadUnlocked && !defaultPrefs().getBoolean("prefsKeyFreePdfDownloads"))
                service.onFreePdfDownload()

            // Order matters: unzipped DOC converts; unzipped PDF shrinks when shrink is set and
            // passes split along; otherwise an unzipped split PDF converts; zips and all other
            // cases download directly. For example, a PDF with both shrink and split takes the
            // shrink path.
            if (!zip && format == Format.DOC)
                service.convertDownload(
                    project,
                    url,
                    name,
                    ExportFormat.DOC,
                    pages,
                    requestId
                )
            else if (!zip && format == Format.PDF && shrink)
                service.shrinkDownload(
                    project,
                    url,
                    name,
                    ExportFormat.SMALL_PDF,
                    pages,
                    requestId,
                    split
                )
            else if (!zip && format == Format.PDF && split)
                service.convertDownload(
                    project,
                    url,
                    name,
                    ExportFormat.PDF,
                    pages,
                    requestId
                )
            else
                service.downloadFile(
                    retryIntent,
                    format,
                    url,
                    name,
                    shareToPackage,
                    printOrder,
                    requestId
                )

            // Runs after whichever success path was taken has returned.
            service.finishNotification(url)
        }
    }
}
