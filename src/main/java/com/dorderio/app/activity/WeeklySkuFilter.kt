/*
 * Accepts a SkuDetails only when its sku is in weeklySkus.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

class WeeklySkuFilter(private val weeklySkus : List<String>) : (SkuDetails) -> Boolean {
    override fun invoke(it: SkuDetails) = weeklySkus.contains(it.sku)
}
