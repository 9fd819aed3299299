/*
 * Completes the schedule comparison screen after a regeneration request: a 200 response clears
 * cached images, logs the event and closes with RESULT_OK.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import com.dorderio.app.EventLogger
import com.dorderio.app.model.PostItem
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.showError
import com.dorderio.core.util.invalidatePicassoCache
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONObject

suspend fun ProjectScheduleComparisonActivity.handleRegenerationResult(response: ApiResponse<JSONObject>, postsToRegenerate: List<PostItem>) {
	// Only exactly 200 counts as success; any other code, even another 2xx, falls to the error
	// branch.
	if (response.status == 200) {
		toast(R.string.finished)

		// Evicts both full image and thumbnail URLs so later loads fetch regenerated pictures
		// instead of cached ones.
		postsToRegenerate.forEach {
			invalidatePicassoCache(it.imageUrl())
			invalidatePicassoCache(it.thumbnailUrl())
		}

		EventLogger.logEvent("cmdPostScheduled")
		setResult(Activity.RESULT_OK)
		finish()
	} else if (isRunning()) {
		showError()
	}
}
