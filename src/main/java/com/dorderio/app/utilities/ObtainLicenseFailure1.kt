/*
 * Callback that shows the license error for the captured activity reference, request parameters
 * and API exception, passing along the exception's own error code.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.model.ApiException
import com.dorderio.core.util.ActivityRef
import org.json.JSONObject

private class ObtainLicenseFailure1(
    private val e: ApiException, private val activityRef: ActivityRef<*>, private val joParams: JSONObject
) : () -> Unit {
    override fun invoke() {
        showLicenseError(activityRef, joParams, e, e.errorCode, e)
    }
}
