package com.dorderio.app.activity

import com.dorderio.app.network.ApiResponse2
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.utilities.userNeedsToGoOnline
import org.json.JSONObject

suspend fun TemplateAutomationActivity.handleSubmitResult(
    result: ApiResponse2<JSONObject>,
    joParams: JSONObject,
    placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>
) {
    // 8 is View.GONE, so when offline the progress is hidden and the result is never processed.
    if (userNeedsToGoOnline())
        setProgressVisibility(8)
    else
        processSubmitResult(result, joParams, placeholdersWithDeferredLicensing, joParams)
}
