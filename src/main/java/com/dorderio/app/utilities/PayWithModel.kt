package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.core.util.updateVisibility

class PayWithModel(private val payment: LicensePayment, private val model: String) {
    suspend operator fun invoke() {
        val prices = Dorderio.paymentRepository.fetchSubscriptionPricing(model)

        // Progress is hidden before the result is checked, so it goes away on success and on
        // error.
        payment.progressMain?.let { updateVisibility(it, View.GONE) }

        if (prices != null) {
            // A missing month or USD entry counts as 0.0, which shows the same error as a null
            // response.
            // The repository keys currencies lowercased (normalizeKey).
            val price = prices["month"]?.get("usd") ?: 0.0
            payment.upsellPrice = price
            if (price > 0.0) {
                payment.upsellModel = model
                payment.refreshState()
                payment.onPaymentComplete()
            } else {
                payment.activity?.let {
                    it.showError()
                }
            }
        } else {
            payment.activity?.let {
                it.showError()
            }
        }
    }
}
