/*
 * Deferred purchase support request for a marketplace error tagged as a missing source. When
 * invoked, it does nothing if the payment has no activity. Otherwise it sends the request params,
 * the response and the formatted stack trace.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.ErrorReporter
import org.json.JSONObject

private class LicensePaymentPurchaseFailure(
    private val payment: LicensePayment,
    private val joParams: JSONObject,
    private val joResponse: JSONObject,
    private val e: Exception,
) : () -> Unit {

    override fun invoke() {
        payment.activity?.contactSupport(Support.PURCHASE, false, null, null, null, true) {
            it.put("reason", "marketplace_api_error_missing_source")
            it.put("request_params", joParams)
            it.put("response", joResponse)
            it.put("error", formatForReport(ErrorReporter.stackTrace(e)))
        }
    }
}
