/*
 * Handles a payment button tap by storing the chosen product, tracking an analytics event, then
 * handing PaymentFollowUp to runMainOnResult.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.processor

internal class PaymentButtonClick(
        private val subscription: SubscriptionIab, private val getProduct: () -> String, private val paymentMethod: PaymentMethod
) : () -> Unit {
    override fun invoke() {
        // getProduct is read at tap time, and setProduct must come before tracking because the
        // event reports subscription.product().
        subscription.setProduct(getProduct())

        Analytics.track("eventTappedPaymentButton", mapOf("processor" to paymentMethod.processor, "product" to subscription.product()))

        subscription.runMainOnResult { PaymentFollowUp(paymentMethod, subscription)() }
    }
}
