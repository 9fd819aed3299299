/*
 * Adapts a billing-result callback to SubscriptionIab so that any update triggers
 * refreshPurchases.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.BillingResult

internal class BillingUpdateHandler(private val subscription: SubscriptionIab) : (BillingResult?) -> Unit {
    /**
     * The result is ignored, null included.
     */
    fun onBillingUpdate(result: BillingResult?) = subscription.refreshPurchases()

    override fun invoke(result: BillingResult?) = onBillingUpdate(result)
}
