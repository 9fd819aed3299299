/*
 * Callback for a nullable integer result: if the activity is still running, a non-null value opens
 * the stored projects through ProjectOpener with the saved origin and flag true, while null shows
 * an error toast.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Project
import com.dorderio.core.activity.ToolbarActivity

internal class MergePdfsResultHandler(
    private val activity: ToolbarActivity,
    private val projects: List<Project>,
    private val from: String
) : (Int?) -> Unit {
    override fun invoke(integer: Int?) {
        // Results arriving after the activity stops running are dropped.
        if (activity.isRunning()) {
            if (integer != null) {
                ProjectOpener.Companion.openProjects(activity, projects, from, true)
            } else {
                activity.toastError()
            }
        }
    }
}
