package com.dorderio.app.utilities.editor

import android.content.Context
import com.dorderio.app.model.Project

/** The editor page's state kept between editor screens: the project it has open. */
object EditorWebViewer {
    var currentProject: Project? = null
        private set

    fun setCurrentProject(project: Project?) {
        currentProject = project
    }

    /**
     * Hands the push subscription to the editor's web page, which registers it from there. The
     * web editor is not part of this build: there is no page to hand it to.
     */
    @Suppress("UNUSED_PARAMETER")
    fun registerPushSubscription(context: Context) { }

    /** Forgets what the editor had open (after a log-out). */
    fun reset() {
        currentProject = null
    }
}
