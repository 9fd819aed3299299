/*
 * Looks up SkuDetails for a SKU string by delegating to iab.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.SkuDetails

class SkuDetailsLookup(private val iab: Iab) : (String) -> SkuDetails? {
    override fun invoke(it: String) = iab.skuDetails(it)
}
