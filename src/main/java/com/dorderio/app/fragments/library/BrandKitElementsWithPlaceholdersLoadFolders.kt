/*
 * Requests the brand kit's folder assets through the repository and turns a NetworkResult.Error
 * into an IllegalStateException carrying its error; other results return normally.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.network.model.NetworkResult

suspend fun BrandKitElementsWithPlaceholders<*>.loadFoldersOrThrow() {
    val result = repository.fetchBrandKitAssets(brandKitContext, BrandKitAssetType.FOLDER, activity)

    if (result is NetworkResult.Error)
        throw IllegalStateException("Error loading folders ${(result as NetworkResult.Error).error}")
}
