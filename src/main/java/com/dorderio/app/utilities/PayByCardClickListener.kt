/*
 * Dialog click callback that sends a card payment for the product through the helper's purchase
 * check.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal class PayByCardClickListener(private val iab: SubscriptionIab, private val product: String) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        iab.runWithPurchaseCheck(PayByCardAction(product, iab))
    }
}
