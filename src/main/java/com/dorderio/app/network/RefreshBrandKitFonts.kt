package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.cachedAssets

/**
 * Loads the fonts of [brandKitContext]'s brand kit, again if [invalidate], and the stock fonts too if
 * [withStockFonts]. A workspace's kit is not fetched while [withoutWorkspace] (it has none to show). The
 * answer is (loaded, from the cache): the second is true when nothing had to be fetched.
 */
suspend fun Repository.refreshBrandKitFonts(
    brandKitContext: BrandKitContext,
    context: Context?,
    invalidate: Boolean,
    withoutWorkspace: Boolean,
    withStockFonts: Boolean
): Pair<Boolean, Boolean> {
    val stockLoaded = !withStockFonts || loadGoogleFonts()
    if (withoutWorkspace && brandKitContext.isWorkspace || !invalidate && cachedAssets(brandKitContext) != null)
        return stockLoaded to true
    val fetched = fetchBrandKitAssets(brandKitContext, BrandKitAssetType.FONT, context, invalidate).isSuccess
    return (fetched && stockLoaded) to false
}
