/*
 * Reacts to a failed image load for one placeholder by retrying, falling back to the original
 * image, or clearing the placeholder. A URI still in the filler's pending set is pinged until
 * ready. Otherwise a thumbnail URI falls back to the item's full URL. If that load fails too, or
 * the URI was not a thumbnail, the original URL is checked and the placeholder is removed when it
 * does not answer.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.TemplatePlaceholder
import com.dorderio.app.utilities.pingHolderUrl
import com.dorderio.app.utilities.pingUntilReady
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.isHttpUrl
import com.squareup.picasso.RequestCreator

class ImagePlaceholderLoadListener(
    private val filler: TemplatePlaceholderFiller,
    private val uri: String,
    private val position: Int,
    private val item: TemplatePlaceholder,
    private val viewHolder: TemplatePlaceholderFiller.ImagePlaceholderViewHolder,
    private val fitCenterCrop: Recycler<TemplatePlaceholder>.(RequestCreator) -> Unit
) {
    fun onImageLoaded(holder: RecyclerViewHolder<TemplatePlaceholder>, success: Boolean) {
        if (!success) {
            if (uri in filler.pendingUris) {
                // Skips the work when the holder now shows another position, so a stale callback
                // leaves a recycled row alone.
                if (position == holder.adapterPosition)
                    uri.pingUntilReady(
                        holder,
                        PingCycleStart(position),
                        PingResultCallback(position, uri, viewHolder, fitCenterCrop, filler)
                    )
            } else if (position == holder.adapterPosition) {
                // The thumbnail failed, so fall back to checking the original image
                if (uri.contains("/thumb/"))
                    // Passing fitCenterCrop sizes the fallback image the same way as the first
                    // attempt.
                    holder.loadImage(item.url, viewHolder.imageView, onLoad = fitCenterCrop) { loaded ->
                        if (!loaded) clearIfOriginalNotAccessible(item, holder, filler, position)
                    }
                else
                    clearIfOriginalNotAccessible(item, holder, filler, position)
            }
        }
    }

    companion object {
        /**
         * Does nothing when the item has no URL or the URL is not HTTP.
         */
        private fun clearIfOriginalNotAccessible(
            item: TemplatePlaceholder,
            holder: RecyclerViewHolder<TemplatePlaceholder>,
            filler: TemplatePlaceholderFiller,
            position: Int
        ) {
            item.url?.let { url ->
                if (url.isHttpUrl()) {
                    // Pings up to five tries; any status other than 200 clears the upload and
                    // deletes the item at the stored position.
                    url.pingHolderUrl(holder, tries = 5) { _, statusCode ->
                        if (statusCode != 200) {
                            item.clearUpload()
                            filler.deleteItem(position)
                        }

                        false
                    }
                }
            }
        }
    }
}
