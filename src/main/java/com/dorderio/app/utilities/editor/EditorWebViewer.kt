package com.dorderio.app.utilities.editor

import com.dorderio.app.model.Project

/** The editor page's state kept between editor screens: the project it has open. */
object EditorWebViewer {
    var currentProject: Project? = null
        private set

    fun setCurrentProject(project: Project?) {
        currentProject = project
    }

    /** Forgets what the editor had open (after a log-out). */
    fun reset() {
        currentProject = null
    }
}
