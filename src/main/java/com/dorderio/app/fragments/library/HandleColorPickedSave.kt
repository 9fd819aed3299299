/*
 * Sends a PATCH with the given body to endpoint on the app's API host, and copies the clone's
 * color onto the asset only when a result comes back.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.network.MethodType
import okhttp3.RequestBody

internal suspend inline fun <T : BrandKitItem> BrandKitElementsWithPlaceholders<T>.handleColorPickedSave(
    endpoint: String,
    params: RequestBody,
    asset: BrandKitAsset,
    clone: BrandKitAsset,
    key: String
) {
    val call = repository.request(
        endpoint,
        params,
        AppEnvironment.apiHost(),
        method = MethodType.PATCH
    )

    if (call.result != null) {
        // The update went through, so the asset takes over the picked color
        asset.color = clone.color
        onAssetUpdated(asset, key)
    } else {
        // Without a result the asset keeps its old color, so the list is redrawn and refreshing
        // stops.
        refreshAdapter()
        stopRefreshing(true)
    }
}
