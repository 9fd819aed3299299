package com.dorderio.app.model

import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.core.util.logDebug

/**
 * [project] (as [designId]) is the design open in [activity]'s editor: the web viewer and the
 * bottom bar's page count follow it, and with [notify] the screens showing it update.
 */
fun openDesign(activity: EditorActivity, project: Project, designId: String?, notify: Boolean, premium: Boolean) {
    logDebug("Design $designId open in the editor${if (premium) " (paid plan)" else ""}")
    EditorWebViewer.setCurrentProject(project)
    activity.bottomBarState.value = activity.bottomBarState.value.copy(pagesAmount = project.pages.size)
    if (notify) Event("cmdUpdateProject", project = project).send()
}
