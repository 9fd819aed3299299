/*
 * If the user must go online, only the progress view is hidden. Otherwise the response goes to
 * applySubmitResult with null params and a null licensing set.
 */
package com.dorderio.app.activity

import android.view.View.GONE
import com.dorderio.app.network.ApiResponse
import org.json.JSONObject

internal val TemplateAutomationActivity.onUserNeedsToGoOnline: (
    userNeedsToGoOnline: Boolean, result: ApiResponse<JSONObject>
) -> Unit
    get() = { userNeedsToGoOnline, result ->
        if (userNeedsToGoOnline)
            setProgressVisibility(GONE)
        else
            applySubmitResult(result, null, null)
    }
