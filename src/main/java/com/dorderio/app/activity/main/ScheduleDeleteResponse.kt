/*
 * Handles a schedule-delete reply, and only status 200 counts as success. A given callback
 * receives the result and ends handling. Otherwise, success calls onDeleted, and failure shows a
 * toast only when userNeedsToGoOnline returns false.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.core.util.showToast
import com.dorderio.pdf.R
import org.json.JSONObject

suspend fun SchedulePostActivity.handleScheduleDeleteResponse(response: ApiResponse<JSONObject>, callback: ((Success: Boolean) -> Unit)?) {
    val success = response.status == 200

    if (callback != null)
        return callback(success)

    if (success) {
        onDeleted(false)
    } else {
        val canGoOnline = userNeedsToGoOnline()

        if (!canGoOnline)
            showToast(
                com.dorderio.core.base.getString(R.string.terrible_failure) +
                        "\n" +
                        com.dorderio.core.base.getString(R.string.please_try_again_soon)
            )
    }

    // This is skipped when a callback was given, so the pending count drops only on this path.
    synchronized(this) { pendingCount-- }
    updateUi()
}
