/*
 * Finishes a purchase when invoked: subscriptions are acknowledged and other items consumed
 * through the billing helper. Each callback handles the result and then passes the waiting array
 * and helper to SessionListener.decrementPending. The array is one shared instance, so every
 * holder of it, including UnlockResultHandler, works on the same pending slots.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingResult

class PurchaseCompletionAction(
    private val isSubscription: Boolean,
    private val iab: BillingHelper,
    private val purchase: Purchase,
    private val waiting: Array<Int?>
) : () -> Unit {
    override fun invoke() {
        if (isSubscription)
            iab.acknowledge(purchase) { result ->
                handleSubscriptionResult(waiting, iab, result)
            }
        else
            iab.consume(purchase) { result, message ->
                handlePurchaseResult(waiting, iab, result, message)
            }
    }

    companion object {
        fun handleSubscriptionResult(
            waiting: Array<Int?>,
            iab: BillingHelper,
            result: BillingResult
        ) {
            result.handleAcknowledgment
            // Runs for every acknowledgment result, successful or not, because nothing before it
            // returns early.
            SessionListener.decrementPending(waiting, iab)
        }

        fun handlePurchaseResult(
            waiting: Array<Int?>,
            iab: BillingHelper,
            result: BillingResult,
            message: String
        ) {
            result.handleConsumption

            // Likewise runs whatever the consumption result or message was.
            SessionListener.decrementPending(waiting, iab)
        }
    }
}
