/*
 * Accepts a SkuDetails only when its sku is in annualSkus.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

class AnnualSkuFilter(private val annualSkus: List<String>) : (SkuDetails) -> Boolean {
    override fun invoke(it: SkuDetails) = annualSkus.contains(it.sku)
}
