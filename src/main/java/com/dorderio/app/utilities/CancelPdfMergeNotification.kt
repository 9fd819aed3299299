/*
 * Cancels the notification whose id NotificationService derives from the source URL. If
 * PdfMergeService is neither running nor mapped to that id, the notification manager cancels it
 * directly. Otherwise, the service is started with the id in an extra keyed by an internal cancel
 * action.
 */
package com.dorderio.app.utilities

import android.content.Context

import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.core.util.withNotificationManager
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceAsync

suspend fun cancelPdfMergeNotification(context: Context, sourceUrl: String) {
    val notificationId = NotificationService.notificationIdFor(sourceUrl)
    // The class name is checked against both the running-services set and the id-to-service map.
    val cls = PdfMergeService::class.java

    // Without a running merge service owning the notification, cancel it directly
    if (cls.name !in NotificationService.runningServices && NotificationService.servicesToKillByNotificationId[notificationId] != cls.name) {
        context.withNotificationManager(true) { cancel(notificationId) }
    } else {
        startServiceAsync(context, context.newIntentForClass(
            cls,
            "NotificationService:Internal:CANCEL_NOTIFICATION" to notificationId
        ))
    }
}
