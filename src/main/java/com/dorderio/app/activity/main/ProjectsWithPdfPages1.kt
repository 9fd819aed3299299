/*
 * Adapts a Project callback to accept a ProjectItem by casting it; a non-Project item throws
 * ClassCastException.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem

internal class ProjectsWithPdfPages1(private val action: (Project) -> Unit) : (ProjectItem) -> Unit {
    override fun invoke(item: ProjectItem) {
        action(item as Project)
    }
}
