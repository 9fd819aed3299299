/*
 * Accepts a SkuDetails only when its sku is in monthlySkus.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

class MonthlySkuFilter(private val monthlySkus: List<String>) : (SkuDetails) -> Boolean {
    override fun invoke(it: SkuDetails) = monthlySkus.contains(it.sku)
}
