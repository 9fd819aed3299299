package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.DrawerItem
import com.dorderio.app.model.AutomationType
import com.dorderio.app.model.Event
import de.greenrobot.event.EventBus

/**
 * Opens the created project in the editor and posts the success event of the template automation
 */
fun autoCreateTemplate(context: Context, projectId: String, projectsDrawerItem: DrawerItem) {
    // Opens the editor with the project ID alone, then posts the drawer item and the success event
    // in that order.
    RedirectTarget.OPEN_EDITOR.redirect(context, projectId, "auto_create")
    EventBus.getDefault().post(projectsDrawerItem)

    Event(
        "cmdAutomationSuccess",
        data = projectId,
        type = AutomationType.TEMPLATE
    ).post()
}
