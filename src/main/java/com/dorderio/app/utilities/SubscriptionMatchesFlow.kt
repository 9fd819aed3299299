/*
 * Filters purchases for the current flow, and only items in the purchased state pass. A purchase
 * found in the subscriptions list must also have a business SKU exactly when the flow is a company
 * flow.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.dorderio.core.base.getBoolean
import com.dorderio.core.base.getDefaultPreferences

class SubscriptionMatchesFlow(
    private val subscriptions: List<Purchase>,
    private val isCompanyFlow: Boolean,
) : (Purchase) -> Boolean {

    override fun invoke(purchase: Purchase): Boolean {
        // Purchased items that are not subscriptions always pass
        return Purchase.PurchaseState.PURCHASED.hasPurchaseState(purchase)
            && (purchase !in subscriptions
            || purchase.skus.any { ".business." in it } == isCompanyFlow &&
        if (purchase.isAcknowledged) {
            (purchase.c()?.let { userId ->
                getDefaultPreferences().getBoolean("prefsKeyPurchaseValidationDeferredFor_$userId")
            } == true || if (isCompanyFlow) {
                isWorkspaceLocked()
            } else {
                if (purchase.skus.any { ".business." in it })
                    !hasProPlus()
                else
                    !hasSubscription()
            }) && isSignedIn
        } else
            true)
    }
}
