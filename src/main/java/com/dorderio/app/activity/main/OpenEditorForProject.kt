/*
 * Opens a project in the editor that fits it. PDFs go through openPdfInEditor on the toolbar
 * activity, and other projects launch DesignEditorActivity with their projectId.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.EventLogger
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.utilities.openPdfInEditor
import com.dorderio.core.util.newIntentForClass

fun Projects.openEditorForProject(project: ProjectItem) {
    // The cast requires project to be a Project.
    if ((project as Project).isPdf) {
        toolbarActivity()?.run {
            openPdfInEditor(this, project, viaSource(), false, true)
        }
    } else {
        EventLogger.logEvent("cmdDestroyEditor")
        val intent = activity?.newIntentForClass<DesignEditorActivity>(Pair("argProject", project.projectId()))
        // The event above is logged even when a null activity means nothing is started.
        startActivity(intent ?: return)
    }
}
