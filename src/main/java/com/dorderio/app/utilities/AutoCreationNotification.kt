/*
 * Announces that an automatically created workspace is ready. It first sends a workspace
 * automation success event on the main dispatcher. It then clears that workspace's notification
 * when the workspace is the active one and an activity is running; otherwise it posts a
 * notification that reopens the app on that workspace. The notification id and the PendingIntent
 * request code are both the workspace id as an Int, so the cancel and the post address the same
 * notification.
 */
package com.dorderio.app.utilities

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.Event
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.activityCount
import com.dorderio.core.base.stringResource
import com.dorderio.core.util.createChannel
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.setContentTitleText
import com.dorderio.pdf.R
import kotlinx.coroutines.withContext

suspend fun sendAutoCreationNotification(companyId: Long?, context: Context) {
    withContext(mainDispatcher()) {
        Event("cmdAutomationSuccess", type = AutomationType.WORKSPACE, companyId = companyId).send()
    }

    val workspaceId = companyId
    val activeWorkspaceId = getActiveCompanyIdInt()
    val manager = context.notificationManager

    // Both branches need a non-null companyId, since each one unwraps it with !!.
    if (workspaceId == activeWorkspaceId && activityCount > 0) {
        // The workspace is already open, so only clear its notification
        manager.cancel(workspaceId!!.toInt())
    } else {
        // Using the workspace id as the request code keeps a distinct PendingIntent for each
        // workspace instead of overwriting the intent of another workspace.
        val newNotificationPendingIntent = PendingIntent.getActivity(
            context,
            workspaceId!!.toInt(),
            context.newIntentForClass<AppReopenActivity>(
                "argCompanyId" to workspaceId,
                "OPENED_FROM_NOTIFICATION_ID" to workspaceId.toInt()
            ),
            pendingIntentFlags()
        )

        // The workspace is removed from the pending set before its notification is posted.
        TemplateAutomation.pendingCompanyIds.remove(workspaceId)

        val id = workspaceId.toInt()
        val context = context
        val channel = stringResource(R.string.system)
        val channelId = createChannel(manager, "2.info", channel)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_upload_done)
            .setColor(context.accentColor)
            .setContentTitleText(stringResource(R.string.your_workspace_is_ready))
            .setContentIntent(newNotificationPendingIntent)
            .addActionButton(R.drawable.ic_launch_24dp, R.string.lets_start, newNotificationPendingIntent!!)
        manager.notify(
            id,
            notification.build()
        )
    }
}
