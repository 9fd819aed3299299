package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject

/**
 * Passes the fragment's activity, which is null once detached; force is always true here.
 */
fun Fragment.cacheCreatedDesign(project: Project, folderId: Long) {
    cacheProject(project, folderId, force = true)
}

/** Keeps this project in the device cache; [notify] tells the open lists of it. */
fun Project.cache(notify: Boolean) = cacheProject(this, notify = notify)
