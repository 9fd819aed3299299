/*
 * Callback that unlocks the given product and passes true as the second argument.
 */
package com.dorderio.app.utilities

internal class UnlockProductAction(private val iab: SubscriptionIab, private val product: String) : () -> Unit {
    override fun invoke() = iab.unlockProduct(product, true)
}
