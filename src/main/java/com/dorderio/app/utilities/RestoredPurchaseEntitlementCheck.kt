/*
 * Applies the same SKU-based entitlement rules to a restored purchase, as the condition
 * AccountHoldResultHandler waits on. Business requires trial and workspace lock both off, pro
 * requires isProPlus, and otherwise hasSubscription decides.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

class RestoredPurchaseEntitlementCheck(
    private val restoredPurchase: Purchase
) : () -> Boolean {
    override fun invoke(): Boolean {
        val hasBusinessPayment = restoredPurchase.skus.any { it.contains(".business.") }

        return if (hasBusinessPayment)
            !isCustomizationTrial() && !isWorkspaceLocked()
        else if (restoredPurchase.skus.any { it.contains(".pro.") })
            isProPlus()
        else
            hasSubscription()
    }
}
