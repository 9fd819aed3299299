/*
 * Orders SKU details by their id's position in the list; an unlisted id gets index -1, so it sorts
 * before every listed one.
 */
package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails

class SkuIndexComparatorFirst(val skus: List<String>) : Comparator<SkuDetails> {
    override fun compare(o1: SkuDetails, o2: SkuDetails): Int {
        return compareValues(skus.indexOf(o1.sku), skus.indexOf(o2.sku))
    }
}
