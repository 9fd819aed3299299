/*
 * Handles a delete response whose body is a JSON object, the same way as the array variant. It
 * hides progress, then on success shows a toast and removes the project from the cache, or
 * otherwise shows an error.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showError
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

suspend fun deleteFromFeedObjectResponse(
    activity: ToolbarActivity?,
    context: Context?,
    project: Project,
    r: ApiResponse<out JSONObject>
) {
    activity?.hideProgress()

    // 204 and 404 both count as success. When context is null, the toast still runs but the cache
    // is left as it is.
    if (r.code == 204 || r.code == 404) {
        activity.toast(R.string.finished)
        context?.removeProjectFromCache(project)
    } else
        activity?.showError()
}
