/*
 * Completes a payment choice: non-Google methods first log and dismiss progress, then Google goes
 * to purchaseWithGoogle and card to payWithCard.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.util.ErrorReporter

internal class PaymentFollowUp(private val paymentMethod: PaymentMethod, private val subscription: SubscriptionIab) : () -> Unit {
    override fun invoke() {
        // Progress stays shown for Google, and clearProduct = false keeps the product that the
        // routing below reads.
        if (paymentMethod != PaymentMethod.GOOGLE) {
            ErrorReporter.log(subscription.logTag + " " + Iab::dismissProgress.name)
            subscription.dismissProgress(clearProduct = false)
        }

        // Any method other than GOOGLE or CARD falls to the empty branch, so it only gets the
        // dismissal above.
        when (paymentMethod) {
            PaymentMethod.GOOGLE -> subscription.purchaseWithGoogle(subscription.product())
            PaymentMethod.CARD -> subscription.payWithCard(subscription.product())
            else -> {}
        }
    }
}
