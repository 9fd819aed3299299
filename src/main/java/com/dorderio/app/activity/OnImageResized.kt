package com.dorderio.app.activity

import android.view.View.GONE
import com.dorderio.app.model.TemplatePlaceholderGroup
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.checkIfUserNeedsToGoOnline
import com.dorderio.app.utilities.getIdleProgressIndicator
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Called once per finished resize. The first failure sets error, and all later callbacks only
 * decrement the counter.
 */
private val TemplateAutomationActivity.onImageResized: (
    success: Boolean, 
    result: ApiResponse<JSONObject>?, 
    placeholderSections: List<TemplatePlaceholderGroup>, 
    error: Ref.BooleanRef, 
    imageResizeCounter: Ref.IntRef
) -> Unit
    get() = { success, result, placeholderSections, error,
              imageResizeCounter ->

        synchronized(placeholderSections) {
            // Decremented before the error check, so the count drops on every callback, failed
            // ones included. The checks stay under the lock, so only one callback sees zero or
            // handles the failure.
            imageResizeCounter.element--

            if (!error.element) {
                if (!success) {
                    error.element = true

                    // A null result hides progress and shows the idle indicator. Otherwise the
                    // result goes through the online check.
                    if (result == null) {
                        setProgressVisibility(GONE)
                        getIdleProgressIndicator()
                    } else
                        checkIfUserNeedsToGoOnline { onUserNeedsToGoOnline(it, result) }
                } else if (imageResizeCounter.element <= 0)
                    // Runs only once no resizes remain. For example, with 3 resizes only the third
                    // success reaches zero and triggers the upload.
                    uploadPendingImageResizes(placeholderSections)
            }
        }
    }
