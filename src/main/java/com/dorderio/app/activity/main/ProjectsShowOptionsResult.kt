/*
 * Finishes the printability lookup that comes before the options dialog. On success it stores
 * is_printable on the project, refreshes the cached copy and then shows the options with the given
 * restrictions.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.updateCachedProject
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.toastError
import org.json.JSONObject

internal fun Projects.showOptionsResult(
    project: ProjectItem,
    restrictions: JSONObject,
    response: ApiResponse<JSONObject>
) {
    val data = response.data
    // Only a null data field counts as failure.
    if (data != null) {
        (project as Project).setPrintable(data.getBoolean("is_printable"))

        activity?.updateCachedProject(project)

        showOptionsDialog(project, restrictions)
    } else {
        // Failure hides progress and toasts an error.
        setProgressVisibility(View.GONE)

        toastError()
    }
}
