/*
 * Clears the notification tied to a URL and then starts a PDF conversion, as a callback that is
 * given a RecyclerView but never reads it. When PdfConvertService is among the running service
 * names, or isMapValueEqual matches the notification id against that service in
 * notificationIdsByService, the cancel request goes to that service as an intent. Otherwise the
 * notification is cancelled through doAsync.
 */
package com.dorderio.app.fragments

import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.activity.ConcurrentMapHelpers
import com.dorderio.app.model.Project
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.startServiceIntent

/** Once the list is laid out, cancels the notification for [url] and runs [action] on [project]. */
private class ExecuteOnLaidOut(
    private val files: ConvertFiles,
    private val url: String,
    private val action: PdfConvertService.Action,
    private val project: Project
) : ((RecyclerView) -> Unit) {
    override fun invoke(view: RecyclerView) {
        // With no activity the cancel step is skipped, but runConversion below still runs.
        files.activity?.run {
            val idNotification = NotificationService.notificationIdFor(url)
            val pipServiceClassName = PdfConvertService::class.java.name

            if (NotificationService.runningServiceNames().contains(pipServiceClassName) ||
                ConcurrentMapHelpers.isMapValueEqual(
                    idNotification,
                    NotificationService.notificationIdsByService(),
                    pipServiceClassName
                )
            ) {
                // The id is sent as an extra under the internal cancel key.
                startServiceIntent(
                    newIntentForClass(
                        this,
                        PdfConvertService::class.java,
                        "NotificationService:Internal:CANCEL_NOTIFICATION" to idNotification
                    )
                )
            } else doAsync(true) { NotificationService.cancelNotificationBlock(idNotification) }
        }
        // Runs on every invocation, after the cancel step.
        files.runConversion(action, project)
    }
}
