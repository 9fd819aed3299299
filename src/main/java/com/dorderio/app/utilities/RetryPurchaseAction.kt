/*
 * Retry callback that hands an unlock of the product to purchaseIfNotUnlocked.
 */
package com.dorderio.app.utilities

internal class RetryPurchaseAction(private val iab: SubscriptionIab, private val product: String) : () -> Unit {
    override fun invoke() = iab.purchaseIfNotUnlocked(action = UnlockProductAction(iab, product))
}
