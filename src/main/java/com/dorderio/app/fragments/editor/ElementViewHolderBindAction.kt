/*
 * Loads a media item's image into an element-picker row and handles the result.
 * ElementViewHolderBindAction captures the row's data so the load can run later as a plain
 * no-argument function. On success the row gets its placeholder and the element records its
 * measured size. On failure a just-created Media item is pinged instead. Results are only applied
 * while the holder still shows the position the load was started for.
 */
package com.dorderio.app.fragments.editor

import android.view.Gravity
import android.view.ViewGroup
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Media
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.getImageSize
import com.dorderio.app.utilities.loadThumbnail
import com.dorderio.app.utilities.pingWithCallbacks
import com.dorderio.app.utilities.placeholderFor
import com.dorderio.core.base.dp
import com.dorderio.core.util.loadInto
import com.dorderio.core.util.loadPlaceholder
import com.dorderio.core.util.resizeTo
import com.dorderio.core.util.setPlaceholder

/**
 * Captures the bind arguments so the load can be passed around and run later as a no-argument
 * function; invoking it always uses the default pingOnFailure of true.
 */
internal class ElementViewHolderBindAction(
    private val holder: ElementPicker.ElementViewHolder,
    private val url: String,
    private val bestVersion: MediaItem.MediaVersion?,
    private val item: MediaItem,
    private val position: Int
) : () -> Unit {
    override fun invoke() =
        loadImage(holder, url, bestVersion, item, position)
}

private fun loadImage(
    holder: ElementPicker.ElementViewHolder,
    url: String,
    bestVersion: MediaItem.MediaVersion?,
    item: MediaItem,
    position: Int,
    pingOnFailure: Boolean = true
) {
    holder.loadImage(url, holder.imageView, target = holder, load = { creator ->
        val targetSize = bestVersion?.let { getImageSize(this, it.url, cornerRadius = dp(4)) }
        holder.imageView.layoutParams.height = targetSize?.height?.toInt() ?: ViewGroup.LayoutParams.WRAP_CONTENT

        if (targetSize != null) {
            // The image is cropped from the top-left corner, so taller images lose their bottom
            // rather than their middle.
            creator.resizeTo(targetSize.width, targetSize.height).centerCrop(Gravity.TOP or Gravity.START)
                .loadInto(placeholderFor(holder.itemView.context, targetSize))
        } else {
            val thumbSize = item.thumbSize
            // A thumbSize with a negative side, such as width -1, counts as unknown and falls
            // through to the generic placeholder.
            if (thumbSize != null && thumbSize.width >= 0f && thumbSize.height >= 0f)
                creator.loadThumbnail(item.thumbSize!!, this, cornerRadius = dp(8))
            else
                creator.loadPlaceholder(this, cornerRadius = dp(8))
        }
    }) { success ->
        if (success && position == adapterPosition) {
            imageView.setPlaceholder(recycler?.placeholder)

            // The drawable's intrinsic size is stored only when no thumbnail size was known, and
            // only for EditorElement items.
            if (item.thumbSize == null) {
                (item as? EditorElement)?.size = Size(
                    imageView.drawable.intrinsicWidth,
                    imageView.drawable.intrinsicHeight
                )
            }
        } else if (!success && position == adapterPosition) {
            // Only a freshly created Media item is pinged on failure; the ping callbacks get the
            // same url and version.
            if (pingOnFailure && (item as? Media)?.justCreated == true) {
                pingWithCallbacks(
                    url, this,
                    pingStart = ElementViewHolderPingStartLambda(position),
                    pingResult = ElementViewHolderPingResultLambda(item, position, url, bestVersion)
                )
            } else {
                // Otherwise the image view's tag is cleared.
                imageView.tag = null
            }
        }
    }
}
