package com.dorderio.app.utilities

import com.android.billingclient.api.q_2

internal class BillingUpdateHandler(private val subscription: SubscriptionIab) : (q_2?) -> Unit {
    /**
     * The result is ignored, and any billing update triggers a full purchase refresh.
     */
    fun onBillingUpdate(result: q_2?) = subscription.refreshPurchases()

    override fun invoke(result: q_2?) = onBillingUpdate(result)
}
