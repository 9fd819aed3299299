package com.dorderio.app.fragments.tour

import com.dorderio.app.fragments.library.BrandKitAssetType

/**
 * Fetches the [BrandKitAssetType.CONTENT] assets of this setup's brand kit context and returns the response.
 */
internal suspend fun PlaceholderAssetSetup<*>.fetchBrandKitContentResponse() =
    repository.fetchAssets(brandKitContext, BrandKitAssetType.CONTENT, activity)
