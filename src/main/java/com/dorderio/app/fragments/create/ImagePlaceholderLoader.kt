/*
 * Loads the placeholder's chosen media version into the holder when invoked. If both dimensions
 * are positive, the image is resized to an aspect-fit box with 4 dp padding and cropped from the
 * top-start corner. Otherwise the supplied fit-and-crop modifier is used. A failed load clears the
 * placeholder and rebinds its position.
 */
package com.dorderio.app.fragments.create

import android.view.Gravity
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.utilities.aspectFit
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.resize
import com.squareup.picasso.RequestCreator

/** Loads the best image version of a placeholder, clearing the placeholder if loading fails */
internal class ImagePlaceholderLoader(
    private val bestVersion: MediaItem.MediaVersion,
    private val filler: TemplatePlaceholderFiller,
    private val holder: TemplatePlaceholderFiller.ImagePlaceholderViewHolder,
    private val fitCenterCrop: Recycler<TemplatePlaceholder>.(requestCreator: RequestCreator) -> Unit,
    private val item: TemplatePlaceholder,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // A non-positive dimension means the size is unknown, so null selects the fallback
        // modifier in onLoad.
        val size = if (bestVersion.size.width > 0 && bestVersion.height > 0)
            filler.aspectFit(bestVersion.size, padding = dpToPx(4))
        else
            null

        holder.loadImage(
            bestVersion.url,
            holder.tagPlaceholder,
            onLoad = {
                if (size != null)
                    resize(it, size.width, size.height).centerCrop(Gravity.TOP or Gravity.START)
                else
                    fitCenterCrop(this, it)
            },
            onResult = { success ->
                if (!success) {
                    // Clearing before the notify makes the rebind see the emptied placeholder.
                    item.clear()
                    filler.notifyItemChanged(position)
                }
            }
        )
    }
}
