/*
 * A predicate that is true for a ProjectItem equal to the wrapped project.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem

private class ProjectMatcher(private val project: Project) : (ProjectItem) -> Boolean {
    override fun invoke(it: ProjectItem) = it == project
}
