/*
 * Binds a thumbnail row: invoking it loads the item's thumbnail into the holder's image view,
 * sized from the stored thumbSize when that is known. A successful load records the drawable's
 * intrinsic size on the item and clears needsPing. A failed load for an item still flagged
 * needsPing calls pingAndLoad. A successful ping then triggers a second load through the recycler,
 * but only while the holder still shows the same position.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.loadImageWithSize
import com.dorderio.app.utilities.pingAndLoad
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.loadImage
import com.squareup.picasso.RequestCreator

/** Loads the video thumbnail, pinging the thumbnail URL and retrying once if the first load fails. */
internal class VideoViewBind(
    private val holder: BrandKitVideos.VideoViewHolder,
    private val videos: BrandKitVideos,
    private val item: BrandKitVideo,
    private val horizontalPadding: Int,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        // Runs with the Recycler as receiver to adjust the Picasso request: when both thumbnail
        // dimensions are positive it loads at that size, fitting only when no ping is pending;
        // otherwise it uses loadImage with just the horizontal padding.
        val modification: Recycler<BrandKitVideo>.(RequestCreator) -> Unit = {
            val thumbSize = item.thumbSize
            if (thumbSize.width > 0.0f && thumbSize.height > 0.0f) {
                it.loadImageWithSize(thumbSize, this, horizontalPadding = horizontalPadding, fit = !item.needsPing)
            } else {
                it.loadImage(this, horizontalPadding = horizontalPadding)
            }
        }
        // When videos reports the item as cached, null is passed instead of the thumbnail URL.
        holder.bindItemImage(
            if (videos.isCached(item)) null else item.thumbnail,
            holder.imageView,
            viewHolder = holder,
            modification = modification
        ) { success ->
            if (success) {
                // Storing the drawable's intrinsic size lets later binds of this item take the
                // sized branch of modification.
                item.setThumbSize(Size(imageView.drawable.intrinsicWidth, imageView.drawable.intrinsicHeight))
                item.needsPing = false
            } else if (item.needsPing && position == itemPosition && !videos.isCached(item)) {
                // The condition given to pingAndLoad requires a non-null, alive fragment and an
                // unchanged holder position.
                pingAndLoad(item.thumbnail, this, condition = {
                    val fragment = recycler?.fragment
                    fragment != null && isAlive(fragment) && position == itemPosition
                }) { pingSuccess ->
                    item.needsPing = false
                    // needsPing is cleared whatever the ping result, so this retry path is not
                    // taken again for the item unless the flag is set again.
                    if (position == itemPosition && pingSuccess) {
                        recycler?.loadItemImage(
                            item.thumbnail,
                            imageView,
                            viewHolder = this,
                            modification = modification
                        ) { successAfterPing ->
                            if (successAfterPing) {
                                item.setThumbSize(
                                    Size(imageView.drawable.intrinsicWidth, imageView.drawable.intrinsicHeight)
                                )
                                item.needsPing = false
                            }
                        }
                    }
                }
            }
        }
    }
}
