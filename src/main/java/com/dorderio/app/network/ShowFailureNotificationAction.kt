/*
 * Builds and posts a failure notification for a URI when invoked with a NotificationManager. It
 * picks a content intent and a heading, adds a retry button when a retry intent exists, then
 * applies the caller's modify block. The service adds its next button and shows the result.
 * keepForeground selects the channel and priority, and its negation is passed to showNotification.
 */
package com.dorderio.app.network

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.dorderio.app.utilities.hideUrl
import com.dorderio.core.base.appNameInHeader
import com.dorderio.core.base.primaryColor
import com.dorderio.core.base.resString
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.isOnline
import com.dorderio.core.util.log
import com.dorderio.core.util.notificationChannel
import com.dorderio.core.util.servicePendingIntent
import com.dorderio.core.util.setHeading
import com.dorderio.pdf.R

internal class ShowFailureNotificationAction(
        private val pendingIntent: PendingIntent?,
        private val retryIntent: Intent?,
        private val service: NotificationService,
        private val uri: String,
        private val keepForeground: Boolean,
        private val text: String,
        private val heading: String?,
        private val modify: (NotificationCompat.Builder.() -> Unit)?
) : suspend (NotificationManager) -> Unit {
    override suspend fun invoke(m: NotificationManager) {
        // Content intent precedence is the caller's pendingIntent, then a service pending intent
        // for the retry intent keyed by the URI's notification id, then an intent that cancels the
        // notification.
        var pi = pendingIntent ?: if (retryIntent != null)
            service.servicePendingIntent(NotificationService.notificationId(uri), retryIntent, service.pendingIntentFlags())
        else
            service.createCancelNotificationIntent()

        // Failures that keep the service in the foreground go to the priority channel
        val channelId = m.notificationChannel(if (keepForeground) "5.priority" else "4.error", resString(R.string.error))

        // Auto-cancel is on only when the caller supplied the content intent, and dismissing the
        // notification fires the cancel-all intent.
        val b = NotificationCompat.Builder(service, channelId)
                .setSmallIcon(service.getFailureIcon())
                .setColor(service.primaryColor())
                .setAutoCancel(pendingIntent != null)
                .setOngoing(false)
                .setContentText(text)
                .setContentIntent(pi)
                .setDeleteIntent(service.createCancelAllIntent())

        b.setPriority(if (keepForeground) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH)

        // The offline message wins over any caller heading, and the full app name is used as title
        // only when neither applies and appNameInHeader() is false.
        if (!service.isOnline())
            b.setHeading(resString(R.string.please_check_your_connection))
        else if (heading != null)
            b.setHeading(heading)
        else if (!appNameInHeader())
            b.setContentTitle(resString(R.string.app_name_full))

        // With no caller intent, pi already wraps the retry intent, so the button reuses it.
        retryIntent?.let {
            // A caller-supplied content intent cannot double as the retry action
            val pi = if (pendingIntent != null)
                service.servicePendingIntent(NotificationService.notificationId(uri), it, service.pendingIntentFlags())
            else
                pi!!
            b.addActionButton(R.drawable.ic_refresh_24dp, R.string.retry, pi)
        }

        // Runs after the defaults so the caller can override them, but before the next button is
        // added and the notification is shown.
        modify?.invoke(b)

        service.addNextButton(b)
        service.showNotification(uri, b, !keepForeground)
        log("Displayed failure notification for ${uri.hideUrl()}, text $heading -- $text, for service $m")
    }
}
