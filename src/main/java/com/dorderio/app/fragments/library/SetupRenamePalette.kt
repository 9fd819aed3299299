/*
 * Renames a palette with a PATCH request to the endpoint followed by the palette id. For example,
 * endpoint "palettes" and id 7 give "palettes/7". The local palette takes the new name only after
 * the server returns a result, then an update event is sent and the holder refreshes its palettes.
 * On failure, the failure is reported and loading is cleared.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.network.MethodType
import com.dorderio.app.widget.EditTextWithOnBack

import kotlinx.coroutines.CoroutineScope

import okhttp3.RequestBody

/**
 * Переименовывает палитру
 */
class SetupRenamePalette<T : BrandKitItem>(
    private val placeholders: BrandKitElementsWithPlaceholders<T>,
    private val endpoint: String,
    private val palette: BrandKitPalette,
    private val params: RequestBody,
    private val context: BrandKitContext,
    private val name: String,
    private val holder: BrandKitElementsWithPlaceholders<T>.PalettesViewHolder,
    private val etName: EditTextWithOnBack
) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(scope: CoroutineScope) {
        val r = placeholders.repository.request(
            "$endpoint/${palette.id}", params, RequestSession.baseUrl(), method = MethodType.PATCH
        )

        if (r.result != null) {
            // Renaming only after success keeps the old name when the request fails.
            palette.name = name

            Event("cmdBrandKitPaletteUpdated", palette).send()

            holder.updatePalettes()
        } else {
            placeholders.onActionFailed(true)
            holder.setLoading(false)
        }

        // This runs after both branches, so the field can be edited again, for example to retry
        // after a failure.
        etName.setInputEnabled(true)
    }
}
