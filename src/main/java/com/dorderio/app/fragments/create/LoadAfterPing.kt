/*
 * Reloads an image URI into a placeholder holder once a ping succeeds. The load runs only while
 * the holder is still at the position captured when this was built. A successful load drops the
 * URI from the filler's pingedUris.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.app.fragments.library.loadImage
import com.squareup.picasso.RequestCreator

/** Reloads the image once a ping succeeded, if the holder is still bound to the same position */
internal class LoadAfterPing(
    private val position: Int,
    private val uri: String,
    private val viewHolder: TemplatePlaceholderFiller.ImagePlaceholderViewHolder,
    private val fitCenterCrop: Recycler<TemplatePlaceholder>.(
        requestCreator: RequestCreator
    ) -> Unit,
    private val filler: TemplatePlaceholderFiller
) {
    suspend fun onPing(
        holder: RecyclerViewHolder<TemplatePlaceholder>,
        pingSuccess: Boolean
    ) {
        // A recycled holder now bound elsewhere must not receive this URI's image.
        if (position == holder.itemPosition && pingSuccess) {
            // With no recycler, nothing loads and the URI stays in pingedUris.
            holder.recycler?.loadImage(
                uri,
                viewHolder.tagPlaceholder,
                target = holder,
                modification = fitCenterCrop
            ) { success ->
                if (success) filler.pingedUris.remove(uri)
            }
        }
    }
}
