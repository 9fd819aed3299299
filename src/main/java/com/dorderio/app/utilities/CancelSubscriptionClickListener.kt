package com.dorderio.app.utilities

import android.content.DialogInterface
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

class CancelSubscriptionClickListener(
    private val iab: Iab,
    private val unverifiedPurchase: Purchase?,
    private val productDetails: SkuDetails?
) : (DialogInterface) -> Unit {
    /**
     * This listener is only used where the caller previously asserted that [unverifiedPurchase] is non-null and the
     * corresponding SKU details is a subscription.
     */
    override fun invoke(it: DialogInterface) {
        // Uses the purchase's first SKU, falling back to the details' SKU only when the purchase
        // lists no SKUs.
        iab.activity?.openSubscriptionManagement(unverifiedPurchase!!.skus.firstOrNull() ?: productDetails!!.sku) {}
    }
}
