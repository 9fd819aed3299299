/*
 * Predicate that keeps only brand kit items whose type name resolves to the asset type given at
 * construction.
 */
package com.dorderio.app.utilities

import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitItem

private class ExpectedTypeFilter(private val expectingType: BrandKitAssetType) : (BrandKitItem) -> Boolean {
    override fun invoke(it: BrandKitItem) = BrandKitAssetType.fromTypeName(it.type) == expectingType
}
