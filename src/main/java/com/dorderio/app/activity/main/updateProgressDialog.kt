package com.dorderio.app.activity.main

import com.dorderio.app.model.SocialTarget
import com.dorderio.core.util.setProgressHeadingText
import com.dorderio.core.util.setProgressValue

private suspend fun SchedulePostActivity.updateProgressDialog(target: SocialTarget, i: Int) {
    progressDialog?.setProgressHeadingText(target.displayName())
    // i is zero-based, so after target i=2 the progress reads 3.
    progressDialog?.setProgressValue(i + 1)
}
