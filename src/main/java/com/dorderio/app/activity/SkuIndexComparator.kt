/*
 * Orders SkuDetails by where their SKU first appears in the given list.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

internal class SkuIndexComparator(private val skuOrder: List<String>) : Comparator<SkuDetails> {
  /**
   * An unlisted SKU gets index -1, so it sorts before every listed SKU.
   */
  override fun compare(o1: SkuDetails, o2: SkuDetails) =
    compareValues(skuOrder.indexOf(o1.sku), skuOrder.indexOf(o2.sku))
}
