/*
 * Purchases the product unless its id contains ".weekly." and weekly purchases are not allowed.
 */
package com.dorderio.app.utilities

internal class PayByCardAction(private val product: String, private val iab: SubscriptionIab) : () -> Unit {
    override fun invoke() {
        if (!product.contains(".weekly.") || iab.isWeeklyAllowed)
            iab.purchase(product)
    }
}
