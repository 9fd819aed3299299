/*
 * Fetches the brand kit's color assets through the repository and throws an IllegalStateException
 * carrying the error on failure; any successful result is discarded.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.network.model.NetworkResult

suspend fun BrandKitElementsWithPlaceholders<*>.loadColorErrors() {
    val result = repository.fetchBrandKitAssets(brandKitContext, BrandKitAssetType.COLOR, activity)
    if (result is NetworkResult.Error) {
        throw IllegalStateException("Error loading colors ${result.error}")
    }
}
