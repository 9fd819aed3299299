/*
 * Predicate that is true when the purchase's c() value is among iab.foreignOrderIds(), read afresh
 * on each call.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

class PurchaseIsForeignFilter(private val iab: SubscriptionIab) : (Purchase) -> Boolean {
    override fun invoke(it: Purchase) = it.c() in iab.foreignOrderIds()
}
