/*
 * Click action for a project span that shows the notification's project in the native viewer. Only
 * a null projectId skips the call.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.activity.main.NotificationsActivity.ViewHolder
import com.dorderio.app.model.InAppNotification

internal class BindOpenProjectSpan(private val item: InAppNotification, private val holder: ViewHolder) : (View) -> Unit {
    override fun invoke(it: View) {
        item.projectId?.let { holder.viewInNativeViewer(it) }
    }
}
