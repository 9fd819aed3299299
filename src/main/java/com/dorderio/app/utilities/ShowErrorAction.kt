/*
 * Opens a purchase support request whose details hold the payment_issue reason, the data when it
 * is present, and the error under a key built from errorSource, so stripe gives stripe_error.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

internal class ShowErrorAction(
        private val paymentFlow: PaymentFlow,
        private val data: JSONObject?,
        private val errorSource: String,
        private val error: String
) : () -> Unit {
    override fun invoke() {
        paymentFlow.activity?.contactSupport(Support.PURCHASE, withDetails = true, details = {
            it.put("reason", "payment_issue")
            if (data != null)
                it.put("data", data)
            it.put("${errorSource}_error", error)
        })
    }
}
