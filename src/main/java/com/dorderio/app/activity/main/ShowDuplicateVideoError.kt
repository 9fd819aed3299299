/*
 * Hides progress, then passes the error to handleError with the "duplicate_video" label if an
 * activity exists.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.handleError

suspend fun Projects.showDuplicateVideoError(error: Throwable) {
    setProgressVisibility(View.GONE)
    getActivity()?.let { activity ->
        handleError(activity, "duplicate_video", error)
    }
}
