/*
 * Runs after the user's roles were refreshed and picks the next step from the refreshed
 * subscription state: request the licenses again, or give up and report the original error.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.network.model.ApiException
import com.dorderio.app.utilities.hasCompanySubscription
import com.dorderio.app.utilities.showProgress
import org.json.JSONObject

internal fun TemplateAutomationActivity.applyLicenseRetry(
    joParams: JSONObject,
    placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>,
    firstError: ApiException
) {
    if (hasCompanySubscription()) {
        showProgress(this, true)

        requestLicenses(joParams, placeholdersWithDeferredLicensing)
    } else {
        // The first error from the earlier request is reported here, because no second request is
        // made on this path.
        onLicensingFailed(
            firstError.error,
            joParams,
            placeholdersWithDeferredLicensing,
            firstError.details
        )
        resetProgress()
    }
}
