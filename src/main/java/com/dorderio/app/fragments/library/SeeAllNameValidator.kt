/*
 * Checks a palette name typed in the library screen and, if it is not empty, creates a palette
 * from it on the server. It returns null to accept the name, or a string resource id for an empty
 * one. Creation runs in the fragment's lifecycle scope. If the request succeeds, the palette built
 * from the server reply goes to the front of the cached list, an update event is sent and the
 * holder refreshes. If it fails, an error is shown and the progress indicator is hidden.
 */
package com.dorderio.app.fragments.library

import androidx.lifecycle.lifecycleScope

import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.model.cachedPalettes
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.launchSafely
import com.dorderio.pdf.R

import org.json.JSONObject

internal class SeeAllNameValidator<T : BrandKitItem>(val placeholders: BrandKitElementsWithPlaceholders<T>, val holder: BrandKitElementsWithPlaceholders<T>.PalettesViewHolder) : (String) -> Int? {
    override fun invoke(name: String) =
        if (name.isNotEmpty()) {
            // Null means the name was accepted, and the also block runs the creation as a side
            // effect.
            null.also {
                // Create the palette
                val palette = BrandKitPalette().apply {
                    // Order is one above the first cached palette's order, so a first order of 4
                    // gives 5 and an empty cache gives 1. The run branch, which makes the palette
                    // the default, is taken only when there is no cache at all.
                    cachedPalettes(placeholders.brandKitContext)?.let {
                        this.order = (it.firstOrNull()?.order ?: 0) + 1
                    } ?: run {
                        isDefault = true
                    }

                    this.name = name
                }

                holder.showProgress(true)

                Analytics.track("Add library palette")

                placeholders.lifecycleScope.launchSafely {
                    val r = placeholders.repository.request(
                        BrandKitAssetType.PALETTE.apiPath(placeholders.brandKitContext.isCompany),
                        palette.toJson().toRequestBody(),
                        RequestSession.baseUrl()
                    )

                    if (r.result != null) {
                        val newPalette = BrandKitPalette(r.result as JSONObject)

                        // Inserting at index 0 keeps the newest palette first, which is the one
                        // the order step above reads next time.
                        cachedPalettes(placeholders.brandKitContext)?.add(0, newPalette)

                        Event("cmdBrandKitPaletteUpdated", newPalette).send()

                        holder.refresh()
                    } else {
                        placeholders.showError()
                        holder.showProgress(false)
                    }
                }
            }
        } else
            R.string.must_not_be_empty
}
