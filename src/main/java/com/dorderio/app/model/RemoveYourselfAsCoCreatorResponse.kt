/*
 * Handles the response after the current user leaves a project as co-creator: it hides progress,
 * then either confirms and removes the project from the cache or shows an error.
 */
package com.dorderio.app.model

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showError
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

suspend fun Project.removeYourselfAsCoCreatorResponse(activity: ToolbarActivity, r: ApiResponse<out JSONObject>) {
    activity.hideProgress()

    // Success is read from the body's "success" flag, not from the status code, so a missing body
    // or flag counts as failure.
    if (r.data?.optBoolean("success") == true) {
        activity.toast(R.string.finished)
        activity.removeProjectFromCache(this)
    } else
        activity.showError()
}
