/*
 * Predicate that returns true for any item equal, by ==, to the captured project.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ProjectItem

internal class ProjectsUpdateOrInsertProject1(private val project: ProjectItem) : (ProjectItem) -> Boolean {
    override fun invoke(it: ProjectItem) = it == project
}
