/*
 * Updates the progress dialog for one target, skipping both calls when no dialog exists.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.SchedulePost
import com.dorderio.core.util.setProgressHeadingText
import com.dorderio.core.util.setProgressValue

private suspend fun SchedulePostActivity.updateProgressDialog(target: SchedulePost, i: Int) {
    progressDialog?.setProgressHeadingText(target.name)
    // Index i is zero-based, so the first target (i = 0) shows 1.
    progressDialog?.setProgressValue(i + 1)
}
