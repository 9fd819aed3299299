/*
 * Decides where a tap on a notification row leads, using the notification's action, its project id
 * and the hasPdfEditor and hasConverter checks. The when branches are tested from top to bottom,
 * and only the first match runs, so their order decides the outcome.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.SendPdfActivity
import com.dorderio.app.EventLogger
import com.dorderio.app.model.InAppNotification
import com.dorderio.app.utilities.hasConverter
import com.dorderio.app.utilities.hasPdfEditor
import com.dorderio.core.util.newIntentForClass
import kotlinx.coroutines.launch

internal class BindItemClick(
    private val item: InAppNotification, 
    private val activity: NotificationsActivity
) : (View)->Unit {
    override fun invoke(view: View) {
        when {
            // A parsed notification with a real project id, for example "42", opens the design
            // editor as a PDF project. An id that is null, empty or "0" falls through to the later
            // branches.
            item.action == "parsed" && !item.projectId.isNullOrEmpty() && item.projectId != "0" -> {
                EventLogger.logEvent("cmdDestroyEditor")
                // BindItemClickFinish is handed over as the callback, so this notifications screen
                // is finished when that callback runs.
                activity.startActivityWithCallback(
                    newIntentForClass(
                        activity,
                        DesignEditorActivity::class.java,
                        "argProjectId" to item.projectId,
                        "argProjectIsPdf" to true
                    ),
                    BindItemClickFinish(activity)
                )
            }
            // Because && binds tighter than ||, this reads as "no PDF editor, or SUCCESS without a
            // converter". Either case sends the user to the first page of MainActivity in a fresh
            // task.
            !hasPdfEditor() || item.action == "SUCCESS" && !hasConverter() -> {
                activity.startActivity(
                    newIntentForClass(activity, MainActivity::class.java, "first_page" to 1)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
            item.action == "parsed" -> {
                activity.startActivity(
                    DrawerItem.defaultItem()
                        .toIntent()
                        .setClass(activity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
            // SUCCESS with a converter present opens the conversion data in a coroutine tied to
            // the activity's lifecycle.
            item.action == "SUCCESS" -> {
                activity.lifecycleScope.launch { BindItemClickSuspend(item, activity)() }
            }
            // Any other action with a project id other than empty or "0" goes to the send screen
            // for that project.
            !item.projectId.isNullOrEmpty() && item.projectId != "0" -> {
                activity.startActivity(
                        newIntentForClass(activity, SendPdfActivity::class.java, "argProjectId" to item.projectId)
                )
            }
            else -> {
                activity.startActivity(
                    DrawerItem.defaultItem()
                        .toIntent()
                        .setClass(activity, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
            }
        }
    }
}
