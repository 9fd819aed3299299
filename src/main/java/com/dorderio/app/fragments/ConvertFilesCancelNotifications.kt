/*
 * Sends a cancel-all request to each of the two PDF conversion services that NotificationService's
 * shared tables show as active. A service counts as active when its class name is in the running
 * set or is still mapped to a notification id. The two checks are independent, so one, both or
 * neither service is started with the CANCEL_ALL extra. Being an (Activity) -> Unit object, it can
 * be passed wherever an activity callback is expected.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceCompat

object ConvertFilesCancelNotifications : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        cancelPdfNotifications(activity)
    }
    private fun cancelPdfNotifications(activity: Activity) {
        // Only services that are running or still own a notification get the cancel request
        val pdfConvertActive = NotificationService.runningServices.contains(PdfConvertService::class.java.name) ||
            NotificationService.servicesToKillByNotificationId.values.any { it == PdfConvertService::class.java.name }

        // A service that is not active is never started, so no cancel request launches an idle
        // service.
        if (pdfConvertActive) {
            startServiceCompat(
                activity,
                activity.newIntentForClass<PdfConvertService>("NotificationService:Internal:CANCEL_ALL" to true)
            )
        }

        val convertToPdfActive = NotificationService.runningServices.contains(ConvertToPdfService::class.java.name) ||
            NotificationService.servicesToKillByNotificationId.values.any { it == ConvertToPdfService::class.java.name }

        if (convertToPdfActive) {
            startServiceCompat(
                activity,
                activity.newIntentForClass<ConvertToPdfService>("NotificationService:Internal:CANCEL_ALL" to true)
            )
        }
    }
}
