/*
 * Retries buying [product] through [iab] whenever a dialog callback invokes it, ignoring the
 * dialog it receives.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal class RetryPurchaseClickListener(private val iab: SubscriptionIab, private val product: String) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        iab.runPurchase(action = RetryPurchaseAction(iab, product))
    }
}
