package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfExportService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.withNotificationManager
import com.dorderio.core.util.startServiceCompat

fun Context.cancelPdfExportNotification(sourceUrl: String) {
    // The same URL gives the same id the notification was posted under.
    val notificationId = NotificationService.notificationIdFor(sourceUrl)
    val serviceName = PdfExportService::class.java.name

    // A running service owns its notification, so it is asked to cancel it itself
    if (serviceName in NotificationService.runningServices || NotificationService.servicesToKillByNotificationId[notificationId] == serviceName) {
        // The intent carries the id to the service's internal cancel action.
        startServiceCompat(this, newIntentForClass<PdfExportService>("NotificationService:Internal:CANCEL_NOTIFICATION" to notificationId))
    } else {
        // No service owns it, so it is cancelled directly.
        withNotificationManager(true) {
            cancel(notificationId)
        }
    }
}
