/*
 * Fetches the setup's brand kit CONTENT assets through its repository, passing its activity.
 */
package com.dorderio.app.fragments.tour

import com.dorderio.app.fragments.library.BrandKitAssetType

internal suspend fun PlaceholderAssetSetup<*>.loadBrandKitContent() =
    repository.fetchAssets(brandKitContext, BrandKitAssetType.CONTENT, activity)
