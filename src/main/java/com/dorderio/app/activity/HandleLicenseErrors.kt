/*
 * Sorts the errors from a licensing request: only ApiException entries count, and the first one
 * decides the outcome. A 400 without a company subscription moves to the background dispatcher to
 * refresh roles and retry. Any other API error is reported as a licensing failure. With no API
 * error at all, any pending placeholders go on to the next step.
 */
package com.dorderio.app.activity

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.network.model.ApiException
import com.dorderio.app.utilities.hasCompanySubscription
import com.dorderio.core.util.backgroundDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun TemplateAutomationActivity.handleLicenseErrors(
    ce: List<Throwable>,
    joParams: JSONObject,
    placeholdersWithDeferredLicensing: Set<TemplatePlaceholder>
) {
    // Other throwables are dropped here, so a list holding only non-API errors takes the same path
    // as no error.
    val errors = ce.filterIsInstance<ApiException>()
    val firstError = errors.firstOrNull()

    when {
        firstError != null -> {
            // Without a company subscription, a 400 leads to refreshing the user's roles and retrying
            if (firstError.error.requestCode == 400 && !hasCompanySubscription()) {
                withContext(backgroundDispatcher()) {
                    retryLicensesAfterRoleUpdate(
                        joParams,
                        placeholdersWithDeferredLicensing,
                        firstError
                    )
                }
            } else {
                onLicensingFailed(
                    firstError.error,
                    joParams,
                    placeholdersWithDeferredLicensing,
                    firstError.details
                )
                resetProgress()
            }
        }
        else -> {
            pendingPlaceholders?.let { result ->
                proceedWithPlaceholders(result)
            }
        }
    }
}
