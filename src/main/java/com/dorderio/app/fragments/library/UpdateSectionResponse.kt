/*
 * Applies the reply to renaming a palette section. On success the name goes to both the item and
 * the palette, the row is redrawn, and a palette-updated event is posted. On failure the failure
 * is reported.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.network.ApiResponse

import org.json.JSONObject

suspend fun BrandKitColors.updateSectionResponse(
    item: BrandKitAsset,
    name: String,
    palette: BrandKitPalette,
    viewHolder: BrandKitElements<BrandKitAsset>.ElementViewHolder?,
    response: ApiResponse<JSONObject>
) {
    if (response.data != null) {
        item.name = name
        palette.name = name
        refreshItem(item)
        Event("cmdBrandKitPaletteUpdated", palette).post()
    } else {
        onActionFailed(true)
        setLoading(false)
    }

    // Runs on both paths, before the final refresh.
    viewHolder?.showProgress(true)
    refresh()
}
