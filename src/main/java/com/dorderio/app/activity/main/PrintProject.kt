/*
 * Starts Projects' export flow in PRINT mode for the project it is called with.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ExportFlow

internal class PrintProject(private val projects: Projects) : (com.dorderio.app.model.Project) -> Unit {
    override fun invoke(project: com.dorderio.app.model.Project) =
        projects.startExportFlow(project, ExportFlow.PRINT)
}
