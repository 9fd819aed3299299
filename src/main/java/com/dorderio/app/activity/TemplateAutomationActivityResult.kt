/*
 * A suspend extension that receives a template submission's API result, its request parameters and
 * the placeholders whose licensing is deferred, and decides whether the result is processed.
 */
package com.dorderio.app.activity

import android.view.View
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.utilities.userNeedsToGoOnline
import org.json.JSONObject

suspend fun TemplateAutomationActivity.handleSubmitResult(
    result: ApiResponse<JSONObject>,
    joParams: JSONObject,
    placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>
) {
    // When offline the progress is hidden and the result is never processed.
    if (userNeedsToGoOnline())
        setProgressVisibility(View.GONE)
    else
        processSubmitResult(result, joParams, placeholdersWithDeferredLicensing, joParams)
}
