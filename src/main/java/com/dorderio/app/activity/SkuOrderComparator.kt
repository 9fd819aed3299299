package com.dorderio.app.activity

import com.android.billingclient.api.SkuDetails
import java.util.Comparator

// Orders SKU details by the position of their SKU in the given list
class SkuOrderComparator<T>(private val skuOrder: List<String>) : Comparator<T> {
    /**
     * SKUs missing from skuOrder get index -1, so they sort before every listed SKU.
     */
    override fun compare(o: T, o1: T?) = compareValues(
        skuOrder.indexOf((o as SkuDetails).sku),
        skuOrder.indexOf((o1 as SkuDetails).sku)
    )
}
