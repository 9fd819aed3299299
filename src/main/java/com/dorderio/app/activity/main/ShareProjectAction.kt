/*
 * Starts the same SHARE export flow as ShareProject, so both pass a project to Projects in the
 * same way.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ExportFlow

internal class ShareProjectAction(private val projects: Projects) : (com.dorderio.app.model.Project) -> Unit {
    override fun invoke(project: com.dorderio.app.model.Project) =
        projects.startExportFlow(project, ExportFlow.SHARE)
}
