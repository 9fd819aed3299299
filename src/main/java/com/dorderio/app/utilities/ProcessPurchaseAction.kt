/*
 * Captures every argument processPurchase needs and replays them unchanged when invoked, so the
 * call can be passed around as a no-argument callback, as PurchaseUnlockResultHandler does.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

internal class ProcessPurchaseAction(
        private val subscription: SubscriptionIab, private val purchase: Purchase,
        private val productDetails: SkuDetails, private val cancelled: Boolean,
        private val justPurchased: Boolean, private val isSubscription: Boolean,
        private val foreignPurchases: List<Purchase>
) : () -> Unit {
    override fun invoke() {
        subscription.processPurchase(purchase, productDetails, cancelled, justPurchased, isSubscription, foreignPurchases)
    }
}
