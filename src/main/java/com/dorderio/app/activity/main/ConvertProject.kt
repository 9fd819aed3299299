/*
 * A project action that passes the chosen project to Projects' export flow in CONVERT mode.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ExportFlow

internal class ConvertProject(private val projects: Projects) : (com.dorderio.app.model.Project) -> Unit {
    override fun invoke(project: com.dorderio.app.model.Project) =
        projects.startExportFlow(project, ExportFlow.CONVERT)
}
