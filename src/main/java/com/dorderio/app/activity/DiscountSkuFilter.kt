/*
 * Predicate that accepts SkuDetails only if their SKU is in the given discount list.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

private class DiscountSkuFilter(private val discountSkus: List<String>) : (SkuDetails) -> Boolean {
  override fun invoke(it: SkuDetails): Boolean { return discountSkus.contains(it.sku) }
}
