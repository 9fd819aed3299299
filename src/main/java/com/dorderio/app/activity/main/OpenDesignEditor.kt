/*
 * Opens DesignEditorActivity for a project, passing the project as a JSON string and an array that
 * holds every page index.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.createIntent

internal class OpenDesignEditor(private val projects: Projects) : (com.dorderio.app.model.Project) -> Unit {
    override fun invoke(project: com.dorderio.app.model.Project) {
        // every page of the project is selected for printing
        val printPages = project.pages.indices.toList().toIntArray()
        // For three pages, printPages is [0, 1, 2], and a project with no pages gives an empty
        // array. The let makes intent null when Projects has no activity.
        val intent = projects.activity?.let {
            createIntent(
                it,
                DesignEditorActivity::class.java,
                Pair("argProject", project.toJsonString()),
                Pair("argPrintPages", printPages)
            )
        }
        // Without an activity, no editor is started.
        if (intent != null) {
            projects.startActivity(intent)
        }
    }
}
