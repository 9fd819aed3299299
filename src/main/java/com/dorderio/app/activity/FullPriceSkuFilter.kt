/*
 * Predicate that accepts SkuDetails only if their SKU appears in the given full-price list.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

private class FullPriceSkuFilter(private val fullPriceSkus: List<String>) : (SkuDetails) -> Boolean {
  override fun invoke(it: SkuDetails): Boolean { return fullPriceSkus.contains(it.sku) }
}
