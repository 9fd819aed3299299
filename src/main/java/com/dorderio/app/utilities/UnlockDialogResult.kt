/*
 * Handles the unlock dialog's answer by always consuming the purchase and refreshing state, then
 * dismissing the flow if unlocked or finishing the current activity if not.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

internal class UnlockDialogResult(private val subscription: SubscriptionIab, private val purchase: Purchase) : (Boolean) -> Unit {
    override fun invoke(unlocked: Boolean) {
        subscription.billingClient().consumePurchase(purchase)
        subscription.refreshState()
        if (unlocked)
            subscription.dismissFlow()
        else
            subscription.currentActivity()?.finish()
    }
}
