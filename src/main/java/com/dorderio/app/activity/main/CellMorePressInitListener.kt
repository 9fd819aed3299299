/*
 * Handles the result of an initialization step: on success it shows the options dialog with
 * response.data; on failure it hides progress and shows a toast.
 */
package com.dorderio.app.activity.main

import android.view.View

import com.dorderio.app.model.ProjectItem
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

import org.json.JSONObject

class CellMorePressInitListener(
    private val projects: Projects,
    private val project: ProjectItem,
    private val response: ApiResponse<JSONObject>
) : (Boolean) -> Unit {
    override fun invoke(initialized: Boolean) {
        if (initialized)
            projects.showOptionsDialog(project, response.data)
        else {
            // Only the failure branch hides the progress indicator here.
            projects.setProgressVisibility(View.GONE)
            projects.toast(R.string.we_could_not_process_your_request_at_this_time)
        }
    }
}
