/*
 * Adapts iab.resetPurchases() into a no-argument function for use as a callback.
 */
package com.dorderio.app.utilities

class ResetPurchaseAction(private val iab: SubscriptionIab) : () -> Unit {
    override fun invoke() = iab.resetPurchases()
}
