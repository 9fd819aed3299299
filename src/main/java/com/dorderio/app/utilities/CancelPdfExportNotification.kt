package com.dorderio.app.utilities

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfExportService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.runOnNonUiThread
import com.dorderio.core.util.startServiceCompat

fun Context.cancelPdfExportNotification(sourceUrl: String) {
    // The same URL gives the same id the notification was posted under.
    val notificationId = NotificationService.getNotificationId(sourceUrl)
    val serviceName = PdfExportService::class.java.name

    // A running service owns its notification, so it is asked to cancel it itself
    if (serviceName in NotificationService.activeServiceNames() || NotificationService.serviceNameByNotificationId()[notificationId] == serviceName) {
        // The intent carries the id to the service's internal cancel action.
        startServiceCompat(this, newIntentForClass<PdfExportService>("NotificationService:Internal:CANCEL_NOTIFICATION" to notificationId))
    } else {
        // No service owns it, so it is cancelled directly off the UI thread.
        runOnNonUiThread(true) {
            NotificationManagerCompat.from(this).cancel(notificationId)
        }
    }
}
