/*
 * Runs on a project after a request to make it private has returned. On success it clears the
 * public and shareable flags locally and writes the project back to the cache; on failure it shows
 * a privacy message.
 */
package com.dorderio.app.model

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showMessage
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

suspend fun Project.makeProjectPrivateOnServerResponse(activity: ToolbarActivity, r: ApiResponse<out JSONObject>) {
    activity.hideProgress()

    // Only 200 counts as success. Any other code, including 204, leaves the local flags and the
    // cache unchanged.
    if (r.code == 200) {
        activity.toast(R.string.finished)
        setPublic(false)
        setShareable(false)
        activity.updateProjectInCache(this)
    }
    else
        activity.showMessage(R.string.could_not_change_privacy)
}
