/*
 * Saves a new color to the palette endpoint; on a JSON reply it puts the server's copy at the
 * front of the palette, or of the brand kit colors when no palette is given.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.toRequestBody
import org.json.JSONObject

suspend fun BrandKitElementsWithPlaceholders<*>.PalettesViewHolder.addColor(
    placeholders: BrandKitElementsWithPlaceholders<*>,
    newColor: BrandKitAsset,
    palette: BrandKitPalette?
) {
    val r = Dorderio.repository.execute<JSONObject>(palettePath, newColor.toJson().toRequestBody())

    if (r.json != null) {
        val asset = BrandKitAsset(r.json as JSONObject)
        asset.isLocal = false
        // 0 marks a color that belongs to no palette.
        asset.paletteId = palette?.id ?: 0L
        (palette?.colors ?: placeholders.brandKitContext.colors)?.add(0, asset)
        updatePalettes()
    } else {
        placeholders.refresh()
        setLoading(false)
    }
}
