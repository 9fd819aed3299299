package com.dorderio.app.utilities

import org.json.JSONObject

internal class ShowErrorAction(
        private val paymentFlow: PaymentFlow,
        private val data: JSONObject?,
        private val errorSource: String,
        private val error: String
) : () -> Unit {
    override fun invoke() {
        // The error key is prefixed by its source, so "stripe" gives "stripe_error". data is
        // omitted when null.
        paymentFlow.activity?.openSupport(Support.PURCHASE, withDetails = true, data = {
            put("reason", "payment_issue")
            if (data != null)
                put("data", data)
            put("${errorSource}_error", error)
        })
    }
}
