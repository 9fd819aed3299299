/*
 * Deletes a color by id on the server; on 204 or 404 it removes it from the palette, or from the
 * brand kit colors when there is none, and redraws the palettes.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.Dorderio
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.Analytics

suspend fun BrandKitElementsWithPlaceholders<*>.PalettesViewHolder.removeColor(
    placeholders: BrandKitElementsWithPlaceholders<*>,
    color: BrandKitAsset,
    palette: BrandKitPalette?
) {
    setLoading(true)
    Analytics.track("Remove library ${color.name}")
    val r = Dorderio.repository.request(
        "$palettePath/${color.id}",
        method = MethodType.DELETE
    )
    when (r.statusCode) {
        204, 404 -> {
            // 404 counts as removed too
            (palette?.colors ?: placeholders.brandKitContext.colors)?.remove(color)
            updatePalettes()
        }
        else -> {
            // Any other status leaves the list as it is, refreshes the placeholders and ends
            // loading.
            placeholders.refresh()
            setLoading(false)
        }
    }
}
