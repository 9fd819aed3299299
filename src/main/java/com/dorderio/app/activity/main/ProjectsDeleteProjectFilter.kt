/*
 * Builds a predicate matching items equal to the given project.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ProjectItem

private fun projectMatcher(project: ProjectItem): (ProjectItem) -> Boolean = { it == project }
