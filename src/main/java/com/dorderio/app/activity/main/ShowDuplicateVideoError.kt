package com.dorderio.app.activity.main

import com.dorderio.app.utilities.handleError

suspend fun Projects.showDuplicateVideoError(error: Throwable) {
    setProgressVisibility(8)
    // The error is shown only while an activity is attached.
    getActivity()?.let { activity ->
        handleError(activity, "duplicate_video", error)
    }
}
