package com.dorderio.app.utilities

import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.newIntentForClass

/** Opens projects handed back by a PDF action. */
class ProjectOpener {
    companion object {
        /** Opens the first of [projects] in the viewer ([from] for analytics), without its editing options if [skipEditingOptions]. */
        fun openProjects(activity: ToolbarActivity, projects: List<Project>, from: String, skipEditingOptions: Boolean) {
            val project = projects.firstOrNull() ?: return
            Analytics.track("Open project", mapOf("via" to from))
            activity.startActivity(activity.newIntentForClass(ViewerActivity::class.java, "argProject" to project.toJsonString(), "argSkipEditingOptions" to skipEditingOptions))
        }
    }
}
