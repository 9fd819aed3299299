/*
 * Builds a deferred purchase support request for the case where licenses are missing. When
 * invoked, it does nothing if the payment has no activity. Otherwise it reports the reason, the
 * purchase JSON of each missing item, the request params, the response and the formatted stack
 * trace.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.MediaItem
import com.dorderio.core.util.ErrorReporter
import org.json.JSONArray
import org.json.JSONObject

private class LicensePaymentMissingLicensesFailure(
    private val payment: LicensePayment,
    private val joParams: JSONObject,
    private val joResponse: JSONObject,
    private val e: Exception,
    private val missingLicenses: List<MediaItem>,
) : () -> Unit {

    override fun invoke() {
        payment.activity?.contactSupport(Support.PURCHASE, false, null, null, null, true) {
            it.put("reason", "marketplace_api_error_missing_license")
            // Holds one entry per missing item, in list order. An empty list sends an empty array.
            it.put("data", JSONArray().apply {
                for (item in missingLicenses)
                    put(item.joPurchase)
            })
            it.put("request_params", joParams)
            it.put("response", joResponse)
            it.put("error", formatForReport(ErrorReporter.stackTrace(e)))
        }
    }
}
