/*
 * Deferred call that passes the product supplier itself, not its value, to fetchProduct.
 */
package com.dorderio.app.utilities

internal class FetchProductAction(
        private val subscription: SubscriptionIab, private val getProduct: () -> String
) : () -> Unit {
    override fun invoke() = subscription.fetchProduct(getProduct)
}
