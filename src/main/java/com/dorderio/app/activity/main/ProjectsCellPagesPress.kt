/*
 * Handles a tap on a project cell's pages action in the lifecycle scope of Projects, opening
 * non-Project items and local-only projects directly and otherwise running cellPagesPressCheck on
 * the IO dispatcher first.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.utilities.confirmOpenPages
import com.dorderio.core.util.ioDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun Projects.cellPagesPress(project: ProjectItem) = lifecycleScope.launch {
    if (project !is Project) {
        openItemPages(project)
        return@launch
    }

    if (project.isLocalOnly) {
        openLocalPages(project)
        return@launch
    }

    val success = withContext(ioDispatcher) { cellPagesPressCheck() }

    if (success) {
        openPages(project)
    } else {
        // A failed check still opens pages, but only after the user confirms.
        if (confirmOpenPages()) {
            openPages(project)
        }
    }
}
