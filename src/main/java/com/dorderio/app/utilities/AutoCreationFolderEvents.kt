/*
 * Posts a progress event with the folder name and automation message when a percentage is given,
 * then always posts a project refresh for the folder id.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder

fun autoCreationFolderEvents(progressPercent: Int?, folder: Folder?, message: AutomationMessage, folderId: Long) {
    if (progressPercent != null) {
        Event(
            "cmdAutomationProgress",
            folder?.name,
            progressPercent,
            data = message
        ).post()
    }

    Event("cmdRefreshProjects", folderId = folderId).post()
}
