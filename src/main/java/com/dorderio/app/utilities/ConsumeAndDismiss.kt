/*
 * Consumes the given purchase through the subscription's billing client, then dismisses the flow,
 * in that order.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

internal class ConsumeAndDismiss(private val subscription: SubscriptionIab, private val purchase: Purchase) : () -> Unit {
    override fun invoke() {
        subscription.billingClient().consumePurchase(purchase)
        subscription.dismissFlow()
    }
}
