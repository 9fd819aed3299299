/*
 * Builds the confirm dialog for removing a palette. The positive button shows loading on the
 * holder and sends a DELETE request for the palette. On success it drops the palette from the
 * local cache, posts an update event and refreshes the palettes row. Loading is cleared here only
 * when the request fails. The negative button does nothing.
 */
package com.dorderio.app.fragments.library

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.model.cachedPalettes
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.Analytics
import com.dorderio.core.util.AlertBuilder
import com.dorderio.core.util.launchCoroutine
import com.dorderio.core.util.negativeButton
import com.dorderio.pdf.R
import java.net.HttpURLConnection

class DeletePaletteDialogBuilder(private val holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder, private val placeholders: BrandKitElementsWithPlaceholders<*>, private val endpoint: String, private val palette: BrandKitPalette, private val context: BrandKitContext) : (AlertBuilder<AlertDialog>) -> Unit {
    override fun invoke(initBuilder: AlertBuilder<AlertDialog>) {
        initBuilder.positiveButton(R.string.remove) {
            holder.setLoading(true)

            Analytics.log("Remove library palette")

            placeholders.lifecycleScope.launchCoroutine {
                // The path is the endpoint plus the palette id, so endpoint "palettes" and id 7
                // give "palettes/7".
                val response = placeholders.repository.request("$endpoint/${palette.id}", baseUrl = AppEnvironment.baseUrl, method = MethodType.DELETE)
                when (response.statusCode) {
                    // A palette that is already gone on the server counts as removed
                    204, HttpURLConnection.HTTP_NOT_FOUND -> {
                        // If cachedPalettes returns null, the cache step is skipped, but the event
                        // and the refresh still run.
                        cachedPalettes(context)?.remove(palette)

                        Event("cmdBrandKitPaletteUpdated", objData = palette, info = true).post()

                        holder.updatePalettes()
                    }
                    else -> {
                        // Any other status counts as a failure, including 2xx codes other than
                        // 204, such as 200.
                        placeholders.onActionFailed(true)
                        holder.setLoading(false)
                    }
                }
            }
        }

        initBuilder.negativeButton(NoOpDialogListener)
    }
}
