/*
 * Finishes a project load: a non-null project is cached first, even if the activity is gone; while
 * the activity is alive, the project opens in the native viewer, and null shows a project error.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.openInNativeViewer
import com.dorderio.app.utilities.showProjectError
import java.lang.ref.WeakReference

private fun NotificationsActivity.onProjectLoadedForNativeViewer(project: Project?, activityRef: WeakReference<NotificationsActivity>) {
    project?.let { cacheProject(it) }

    if (isActivityAlive()) {
        if (project != null)
            // A cleared weak reference turns either call into a no-op.
            activityRef.get()?.openInNativeViewer(project, 1)
        else
            activityRef.get()?.showProjectError()
    }
}
