/*
 * Suspend action that sends a PATCH request to change a palette asset's colour. It copies the
 * asset and sets the new colour on the copy as hex, then sends the copy as JSON. The colour is
 * written back to the original asset only when the response has data, so a failed request leaves
 * the local asset unchanged.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.colorToHex
import kotlinx.coroutines.CoroutineScope

class UpdatePaletteCoroutine(private val asset: BrandKitAsset, private val color: Int, private val holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder, private val placeholders: BrandKitElementsWithPlaceholders<*>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val clone = asset.clone()
        clone.color = color.colorToHex()

        holder.setLoading(true)

        Analytics.log("Update library ${asset.name}")

        val jsonBody = clone.toJson().toRequestBody()

        val response = placeholders.repository.request("${holder.palettePath}/${asset.id}", jsonBody, AppEnvironment.baseUrl, method = MethodType.PATCH)

        // Success is judged by non-null response data, not by the status code as in the delete
        // dialog.
        if (response.data != null) {
            asset.color = clone.color

            holder.updatePalettes()
        } else {
            placeholders.onActionFailed(true)
            holder.setLoading(false)
        }
    }

}
