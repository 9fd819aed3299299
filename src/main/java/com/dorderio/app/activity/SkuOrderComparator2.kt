package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails
import java.util.Comparator

// Orders SKU details by the position of their SKU in the given list
class SkuOrderComparator2<T>(private val skuOrder: List<String>) : Comparator<T> {

    /**
     * Unlisted SKUs get index -1 and therefore sort ahead of all listed ones.
     */
    override fun compare(o: T, o1: T?) = compareValues(
        skuOrder.indexOf((o as SkuDetails).sku),
        skuOrder.indexOf((o1 as SkuDetails).sku)
    )
}
