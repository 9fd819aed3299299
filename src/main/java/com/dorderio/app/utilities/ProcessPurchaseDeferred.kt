/*
 * Stores the six processPurchase arguments with the subscription and forwards them unchanged on
 * invoke, matching ProcessPurchaseAction field for field.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

internal class ProcessPurchaseDeferred(
        private val subscription: SubscriptionIab, private val purchase: Purchase,
        private val productDetails: SkuDetails, private val cancelled: Boolean,
        private val justPurchased: Boolean, private val isSubscription: Boolean,
        private val foreignPurchases: List<Purchase>
) : () -> Unit {
    /**
     * Nothing is computed here; the values are exactly those given at construction.
     */
    override fun invoke() {
        subscription.processPurchase(purchase, productDetails, cancelled, justPurchased, isSubscription, foreignPurchases)
    }
}
