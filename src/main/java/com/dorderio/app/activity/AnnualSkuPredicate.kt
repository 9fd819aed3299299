/*
 * Tests whether a SKU's product id is in the given annual id list.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

class AnnualSkuPredicate(val annualSkus: List<String>) : Function1<SkuDetails, Boolean> {
    override fun invoke(it: SkuDetails) = it.sku in annualSkus
}
