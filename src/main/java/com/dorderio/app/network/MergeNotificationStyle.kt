/*
 * Builds the notification style for a merge queue from a map of projects to result URLs, where an
 * empty URL marks a failed project. When any project failed, it shows a big-text list with one
 * failure line per project from ProjectFailureText. In that case, if two or more projects
 * succeeded, it also adds a merge action built by the service. An upgrade action is added whenever
 * an intent is supplied.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import androidx.core.app.NotificationCompat
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.mergeQueueTitle
import com.dorderio.core.util.addNotificationAction
import com.dorderio.pdf.R

class MergeNotificationStyle(
    private val urls: Map<Project, String>,
    private val queueSize: Int,
    private val service: PdfMergeService,
    private val upgradeIntent: PendingIntent?
) : (NotificationCompat.Builder) -> Unit {
    override fun invoke(builder: NotificationCompat.Builder) {
        // Example: {A→"", B→"u1", C→"u2"} gives failed [A] and succeeded [B, C], so the merge
        // action is added.
        val failed = urls.filterValues { it.isEmpty() }.keys.toList()

        if (failed.isNotEmpty()) {
            builder.setStyle(
                NotificationCompat.BigTextStyle().setBigContentTitle(mergeQueueTitle(queueSize))
                    .bigText(failed.joinToString("\n", transform = ProjectFailureText))
            )

            // The merge action is offered only when two or more projects succeeded.
            val succeeded = urls.filterValues { it.isNotEmpty() }.keys.toList()
            if (succeeded.size > 1) {
                builder.addNotificationAction(R.drawable.ic_call_merge_24dp, R.string.merge_pdfs, service.mergeAction(succeeded.toString(), PdfMergeService.pdfTitle(service, succeeded)))
            }
        }

        upgradeIntent?.let {
            builder.addNotificationAction(R.drawable.ic_trending_up_24dp, R.string.upgrade_for_faster_processing, it)
        }
    }
}
