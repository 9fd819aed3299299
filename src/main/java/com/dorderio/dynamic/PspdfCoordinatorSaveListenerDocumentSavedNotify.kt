/*
 * Broadcasts a cmdUpdateProject event carrying the project and its dirty flag, and asks for an
 * inline update.
 */
package com.dorderio.dynamic

import com.dorderio.app.model.Event
import com.dorderio.app.model.Project

fun notifyProjectUpdated(documentDirty: Boolean, project: Project) {
    Event(
        "cmdUpdateProject",
        data = documentDirty,
        project = project,
        updateInline = true
    ).send()
}
