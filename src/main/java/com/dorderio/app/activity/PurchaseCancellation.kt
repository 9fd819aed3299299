/*
 * Callback that adds the purchase's order id to the pending-cancellation set in default
 * preferences, then finishes the activity.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.Purchase
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.getStringSet
import com.dorderio.core.base.putStringSet

internal class PurchaseCancellation(
    private val purchase: Purchase,
    private val activity : DowngradeActivity
) : () -> Unit {
    override fun invoke() {
        // A purchase without an order id records nothing, but the activity still finishes.
        purchase.orderId?.let {
            defaultPrefs().putStringSet("prefsKeyOrderIdsPendingCancellation",
                defaultPrefs().getStringSet("prefsKeyOrderIdsPendingCancellation") + it)
        }
        activity.finish()
    }
}
