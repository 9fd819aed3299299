/*
 * Continues SKU loading once a flavor is known. With a flavor, it applies the flavor to iab first,
 * then rewrites both SKU lists with withFlavor and loads them; a list that is null stays null.
 * Without a flavor, it logs, calls onFailure with no BillingResult and closes billing.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingResult
import com.dorderio.core.util.ErrorReporter

class SkusLoadedHandler(
    private val iab: Iab,
    private val fromUserAction: Boolean,
    private val oneOffSkus: List<String>?,
    private val subscriptionSkus: List<String>?,
    private val onFailure: ((BillingResult?) -> Unit)?,
    private val callback: ((List<SkuDetails>?, List<Purchase>?) -> Unit)?
) : ((String?) -> Unit) {
    override fun invoke(flavor: String?) {
        if (flavor != null) {
            // Applied before loadSkus runs.
            iab.applyFlavor(flavor)
            val fromUserAction_ = fromUserAction
            val oneOffSkus_ = oneOffSkus?.withFlavor(flavor)
            val subscriptionSkus_ = subscriptionSkus?.withFlavor(flavor)

            iab.loadSkus(fromUserAction_, oneOffSkus_, subscriptionSkus_, onFailure, callback)
        } else {
            ErrorReporter.log("${iab.logTag} failed to get flavors")

            onFailure?.invoke(null)

            iab.closeBilling()
        }
    }
}
