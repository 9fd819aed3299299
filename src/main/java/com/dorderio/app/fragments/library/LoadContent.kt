/*
 * Fetches content assets for the brand kit context and throws IllegalStateException with the
 * message on a NetworkResult.Error; any other result returns silently.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.network.model.NetworkResult

internal suspend inline fun BrandKitElementsWithPlaceholders<*>.loadContent() {
    val call = repository.fetchBrandKitAssets(
        brandKitContext,
        BrandKitAssetType.CONTENT,
        activity
    )

    if (call is NetworkResult.Error)
        throw IllegalStateException("Error loading content ${call.message}")
}
