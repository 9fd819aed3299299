/*
 * Reloads the palette assets on the background dispatcher and then, back in the caller's context,
 * hides progress and either repopulates the holder or shows an error.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitItem
import com.dorderio.core.util.backgroundDispatcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Обновляет список палитр
 */
class SeeAllRefresh<T : BrandKitItem>(
    private val holder: BrandKitElementsWithPlaceholders<T>.PalettesViewHolder,
    private val placeholders: BrandKitElementsWithPlaceholders<T>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the fetch itself runs off the calling context.
        val r = withContext(backgroundDispatcher) {
            placeholders.repository.fetchAssets(placeholders.brandKitContext, BrandKitAssetType.PALETTE, placeholders.activity)
        }

        // Progress is hidden before branching, so it is cleared on both outcomes.
        holder.showProgress(false)

        if (r.isSuccessful())
            holder.populate(true)
        else
            placeholders.showError()
    }
}
