package com.dorderio.app.fragments.tour

import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitAssetType

/**
 * Fetches the [BrandKitAssetType.CONTENT] assets of this setup's brand kit context and returns the response.
 */
internal suspend fun PlaceholderAssetSetup<*>.fetchBrandKitContentResponse() =
    Dorderio.repository.fetchBrandKitAssets(brandKitContext, BrandKitAssetType.CONTENT, activity, false)
