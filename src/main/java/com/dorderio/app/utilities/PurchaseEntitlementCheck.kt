/*
 * Decides whether a purchase is entitled. Business SKUs need both isCustomizationTrial and
 * isWorkspaceLocked false, pro SKUs need isProPlus, and anything else needs hasSubscription.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase

class PurchaseEntitlementCheck(
    private val purchase: Purchase
) : () -> Boolean {
    override fun invoke(): Boolean {
        val hasBusinessPayment = purchase.skus.any { it.contains(".business.") }

        // Business is checked first, so a purchase with both ".business." and ".pro." SKUs uses
        // the business rule.
        return if (hasBusinessPayment)
            !isCustomizationTrial() && !isWorkspaceLocked()
        else if (purchase.skus.any { it.contains(".pro.") })
            isProPlus()
        else
            hasSubscription()
    }
}
