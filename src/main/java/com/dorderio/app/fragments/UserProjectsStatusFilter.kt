/*
 * Predicate that matches Project items by status key. Any other item compares as a null key.
 */
package com.dorderio.app.fragments

import com.dorderio.app.model.ConversionStatus
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem

class UserProjectsStatusFilter(private val status: ConversionStatus) : (ProjectItem) -> Boolean {
    override fun invoke(it: ProjectItem): Boolean =
        (it as? Project)?.statusKey == status.key
}
