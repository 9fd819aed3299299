/*
 * Private helpers for PDF import: cancelling its notification, posting a conversion status event,
 * and deleting the given file while recording the cancellation in analytics.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.activity.NotificationLookup
import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Event
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfImportService
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.deleteQuietly
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.runInBackground
import com.dorderio.core.util.startServiceIntent
import java.io.File
import kotlin.jvm.internal.Ref

private fun Context.cancelPdfImportNotification(currentStatus: ConversionStatus) {
    val notificationId = currentStatus.notificationId()

    // If PdfImportService is registered for this notification id, the cancel goes to it as an
    // intent; otherwise the notification is cancelled directly in the background.
    if (
        NotificationLookup.containsNotification(NotificationService, PdfImportService::class.java.name) || NotificationService.servicesToKillByNotificationId[notificationId] == PdfImportService::class.java.name
    )
        startServiceIntent(newIntentForClass(PdfImportService::class.java, "NotificationService:Internal:CANCEL_NOTIFICATION" to notificationId))
    else
        runInBackground(true) { NotificationService.cancelNotification<PdfImportService>(this@cancelPdfImportNotification, notificationId) }
}

private fun postConversionStatusEvent(status: ConversionStatus, pending: PendingAction?): Boolean {
    Event(status.eventName(), data = status, pendingAction = pending).post()
    // True when there is no pending action or its completed flag is not false, so only an explicit
    // false gives false.
    return pending?.completed != false
}

private fun cancelRawPdfAnalytics(file: File?, eventPrefix: String, via: String, heavyProcessing: Ref.BooleanRef) {
    file?.deleteQuietly()
    // Error is cancelled_download when heavyProcessing was set, as the download progress lambda
    // does; otherwise it is cancelled.
    Analytics.track("$eventPrefix PDF fail", mapOf(Pair("via", via), Pair("error", if (heavyProcessing.element) "cancelled_download" else "cancelled")))
}

private fun ToolbarActivity.fetchExternalPdfFolder() = externalPdfFolder
