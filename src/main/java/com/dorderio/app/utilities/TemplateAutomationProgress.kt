/*
 * Turns template automation progress messages into stored progress values and system
 * notifications. A message with progress, total and company id takes the company path: it weights
 * the counts into a percentage, keeps it from falling below the stored value, updates the company
 * on the main dispatcher and, for the company's own content, posts an ongoing notification from a
 * per-company builder cache. A message with a folder id takes the folder path: it marks the
 * listing stale, resolves the folder, notifies from a per-folder builder cache and sets the
 * folder's percentage.
 */
package com.dorderio.app.utilities

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.AppReopenActivity
import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Company
import com.dorderio.app.model.Folder
import com.dorderio.app.model.cacheEntry
import com.dorderio.core.base.ScreenNames
import com.dorderio.core.base.primaryColor
import com.dorderio.core.base.string
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.addActionButton
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.notificationChannel
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.setContentTitleText
import com.dorderio.pdf.R
import kotlinx.coroutines.withContext

/**
 * Processes a template automation progress message for a company or a folder. Returns false if [message]
 * carries neither, true otherwise.
 */
internal suspend fun TemplateAutomation.handleAutoCreationProgressBody(
    message: AutomationMessage,
    context: Context?,
    fromPush: Boolean,
    automationId: String
): Boolean {
    // Applies the percentage to the company item; callers run it on the main dispatcher.
    fun updateCompanyProgress(progressValue: Int) {
        Companies.updateItem(message.companyId!!) {
            it.automationProgress = progressValue
        }
    }

    // A null percentage, from a message without counts, leaves the folder untouched, as does a
    // null folder.
    fun updateFolderProgress(progressValue: Int?, f: Folder?) {
        if (progressValue == null)
            return

        f?.automationProgress = progressValue
    }

    if (message.progress != null && message.total != null && message.companyId != null) {
        val companyId = message.companyId!!
        val signature = message.signature
        // Only the company's own content with a non-null signature outside the forced propagation
        // prefix is standard; linked companies never are.
        val standard = message.linkedCompanyId == null && signature != null &&
            !signature.startsWith("linked_workspace_templates_forced_propagation")

        // Templates weigh 75 and folders 25 for non-standard content of the company itself
        val progress = message.progress * (if (!standard && message.linkedCompanyId == null) 75 else 1) +
            if (!standard && message.linkedCompanyId == null) message.total * 25 else 0
        // For own non-standard content, 2 of 4 gives 2*75+4*25 = 250 over 400, so 62 percent;
        // standard content divides by total*4, so 4 of 4 gives 400/16 = 25 percent.
        val total = message.total * (if (standard) 4 else 100)

        // -1 when nothing is stored, so the first percentage, even 0, counts as an increase.
        val previousProgress = TemplateAutomation.progress[companyId] ?: -1
        val progressValue = maxOf(progress * 100 / total, previousProgress)

        // A linked company only gets the percentage on its entry in the stored linked list and
        // never reaches the notification below.
        if (message.linkedCompanyId != null) {
            val f = Dorderio.storage.read<List<Company>>("$companyId${Cache.linkedCompaniesKey}")
                .firstOrNull { it.id == message.linkedCompanyId }

            f?.automationProgress = progressValue
        }

        // Drops values that did not rise, except for own non-standard content not yet notified,
        // which goes on so the preview button gets added.
        if (progressValue <= previousProgress &&
            (message.linkedCompanyId != null || standard || TemplateAutomation.notifiedCompany.contains(companyId))
        ) return true

        withContext(mainDispatcher) {
            updateCompanyProgress(progressValue)
        }

        val nm = context?.notificationManager()

        // The company item is already updated; notifications are only for the company's own
        // content and need a context.
        if (message.linkedCompanyId != null || context == null || nm == null)
            return true

        // The company id is the notification id, so each message replaces the same notification.
        val id = companyId.toInt()
        var notificationBuilder: NotificationCompat.Builder? = TemplateAutomation.companyNotificationBuilders[companyId]

        // Kept per company so later messages reuse the builder and its action buttons.
        if (notificationBuilder == null) {
            notificationBuilder = NotificationCompat.Builder(context, nm.notificationChannel("2.info", string(R.string.system)))
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setColor(context.primaryColor)
                .setOngoing(true)
                .setContentTitleText(string(R.string.creating_new_content))

            TemplateAutomation.companyNotificationBuilders[companyId] = notificationBuilder
        }

        // The preview button is added at most once, for non-standard companies outside the preview
        // set; notifiedCompany records that.
        if (!standard && !TemplateAutomation.previewCompanyIds.contains(companyId) &&
            !TemplateAutomation.notifiedCompany.contains(companyId)
        ) {
            val intent = PendingIntent.getActivity(
                /* context = */ context,
                /* requestCode = */ companyId.toInt(),
                /* intent = */
                context.newIntentForClass(AppReopenActivity::class.java, "argCompanyId" to companyId),
                pendingIntentFlags
            )

            notificationBuilder.addActionButton(R.drawable.ic_launch_24dp, R.string.preview_workspace, intent)

            TemplateAutomation.notifiedCompany.add(companyId)
        }

        // Stored only here, so linked or context-less messages never raise the baseline read at
        // the top.
        TemplateAutomation.progress[companyId] = progressValue

        // The bar takes the weighted raw values, e.g. 250 of 400, not the percentage.
        nm.notify(id, notificationBuilder.setProgress(total, progress, false).build())
        return true
    } else if (message.folderId != null) {
        val folderId = message.folderId!!

        // Makes the cached folder listing refresh
        cacheEntry("Folder_${ScreenNames.nameOf(Screen.USER_PROJECTS)}_${currentUserId}_${currentCompanyId}_$folderId")
            .setTimestamp(0L)

        val f = findOrFetchFolder(folderId)

        // Non-push messages for an automation that fetchAutomationRequests no longer lists are
        // dropped after the cache refresh; push messages always proceed.
        if (!fromPush && TemplateAutomation.fetchAutomationRequests().none { it.id == automationId })
            return true

        val progressValue = if (message.progress != null && message.total != null) {
            val progress = message.progress
            val total = message.total

            val nm = context?.notificationManager()

            if (context != null && nm != null) {
                // Unlike the company path, the id comes from the message and is required whenever
                // counts are present.
                val notificationId = message.notificationId!!
                // Built once per folder with the show me button; later messages only update its
                // progress.
                val notificationBuilder = TemplateAutomation.folderNotificationBuilders[folderId] ?: run {
                    val builder = NotificationCompat.Builder(context, nm.notificationChannel("2.info", string(R.string.system)))
                        .setSmallIcon(android.R.drawable.stat_sys_upload)
                        .setColor(context.primaryColor)
                        .setOngoing(false)
                        .setContentText(f?.name ?: folderId.toString())
                        .setContentTitleText(string(R.string.creating_new_content))
                        .setProgress(total, progress, false)

                    val intent = PendingIntent.getActivity(
                        /* context = */ context,
                        /* requestCode = */ folderId.toInt(),
                        /* intent = */
                        context.newIntentForClass(AppReopenActivity::class.java, "argFolderId" to folderId),
                        pendingIntentFlags
                    )

                    builder.addActionButton(R.drawable.ic_launch_24dp, R.string.show_me, intent).also {
                        TemplateAutomation.folderNotificationBuilders[folderId] = it
                    }
                }

                nm.notify(notificationId, notificationBuilder.setProgress(total, progress, false).build())
            }

            // Plain percentage: 3 of 4 gives 75.
            progress * 100 / total
        } else null

        withContext(mainDispatcher) {
            updateFolderProgress(progressValue, f)
        }

        return true
    }
    // Neither a complete company message nor a folder id, so nothing was handled.
    return false
}
