/*
 * Handles a delete response whose body is a JSON array. It hides the activity's progress
 * indicator, then either confirms with a toast and drops the project from the local cache, or
 * shows an error.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showError
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONArray

suspend fun deleteFromFeedArrayResponse(activity: ToolbarActivity?, context: Context?, item: Project, r: ApiResponse<out JSONArray>) {
    activity?.hideProgress()

    // A 404 is handled the same as 204, so the project is still removed from the cache when the
    // server reports it not found.
    if (r.code == 204 || r.code == 404) {
        activity.toast(R.string.finished)
        context?.removeProjectFromCache(item)
    } else
        activity?.showError()
}
