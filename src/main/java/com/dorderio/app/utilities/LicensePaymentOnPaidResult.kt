/*
 * Handles the unlock response that arrives after a payment. A payment counts as finished only when
 * the call succeeded and the active company has the required roles. In that case the code clears
 * the upsell price, refreshes the licenses, reports completion and finishes the payment. In every
 * other case it clears the paying flag, hides the progress view and checks connectivity through
 * assertUserIsOnline, which is given an offline action. Once the user is online, a dialog offers a
 * retry with the same response and params, or a support contact carrying the roles HTTP status and
 * result.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResponse
import com.dorderio.core.base.formatString
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.createDialogWithTextDefaults
import com.dorderio.core.util.showDialogWithButtons
import com.dorderio.core.util.updateVisibility
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.pdf.R
import org.json.JSONObject

suspend fun LicensePayment.onPaidResult(unlockResult: ApiResponse<*>, success: Boolean, joResponse: JSONObject, joParams: JSONObject) {
    // The company is only looked up on success, so on failure it stays null.
    val company = if (success) getActiveCompany() else null

    // The == true comparison sends a null company or missing roles to the failure branch, even
    // when success is true.
    if (success && company?.hasRoles(requiredRoles()) == true) {
        upsellPrice = 0.0
        refreshLicenses()
        onPurchaseCompleted()
        finishPayment(true)
    } else {
        isPaying = false
        // 8 == View.GONE
        progressMain?.updateVisibility(8)

        assertUserIsOnline(
            activity,
            unlockResult.message,
            onPaidOfflineAction(
                this@onPaidResult,
                joResponse,
                joParams
            )
        ) { online ->
            if (online) {
                (activity?.createDialogWithTextDefaults(
                    formatString(R.string.something_went_wrong_please_contact_s, resourceString(R.string.premium_at_app_com))
                ) {
                    positiveButton(R.string.retry) {
                        retryPayment(joResponse, joParams)
                    }
                    negativeButton(formatString(R.string.contact_s, Constants.supportContact)) {
                        ErrorReporter.log("Stripe subscription purchase failed, sending feedback")
                        activity?.contactSupport(Support.PURCHASE, false, null, null, null, true) {
                            it.put("roles_http_status", unlockResult.status)
                            val result = unlockResult.result
                            // For a JSONObject this sends its "roles" array, or the whole object
                            // if that array is absent. Any other result is sent as its string
                            // form, or as null.
                            it.put("roles_http_result", if (result is JSONObject) {
                                result.optJSONArray("roles") ?: unlockResult.result
                            } else result?.toString())
                        }
                    }
                }).showDialogWithButtons(
                    upgrade.button.retry.key,
                    null,
                    feedback.button.contact.key
                )
            }
        }
    }
}
