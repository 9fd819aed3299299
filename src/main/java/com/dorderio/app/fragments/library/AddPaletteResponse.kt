/*
 * Handles the reply to creating a palette. When it succeeds, the palette goes first in the cache,
 * a section row is inserted for it and scrolled to, and it becomes the selected palette. refresh
 * runs in every case.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.cachedPalettes
import com.dorderio.app.network.ApiResponse

import org.json.JSONObject

suspend fun BrandKitColors.addPaletteResponse(name: String, response: ApiResponse<JSONObject>) {
    val data = response.data
    if (data != null) {
        val palette = BrandKitPalette(data)
        val paletteCache = cachedPalettes(paletteCacheKey)
        paletteCache?.add(0, palette)
        // The section row stores the palette id, which links it back to this palette.
        val section = newItem("SECTION").apply {
            this.name = name
            this.paletteId = palette.id
        }
        // New palette goes before the first existing section, or at the end if there is none
        addItem(items.indexOfFirst { it.type == "SECTION" }.takeIf { it >= 0 } ?: items.size, section)
        scrollToPosition(toScrollPosition(items.indexOf(section)))

        // The selected color is cleared before the palette is set, so updatePreview sees only the
        // new palette.
        selectedColor = null
        selectedPalette = palette
        updatePreview()
    } else {
        setLoading(true)
    }

    refresh()
}
