/*
 * Callback run once a ping on a picker item's image url has finished. It clears the item's and its
 * asset's just-created flags and may switch the shared url to a fallback. It reloads the image
 * only when the holder still shows the original position.
 */
package com.dorderio.app.fragments.create

import com.dorderio.app.model.Media
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import kotlin.jvm.internal.Ref

private class ApplyImageResult(
    private val item: Media,
    private val url: Ref.ObjectRef<String>,
    private val bestVersion: MediaItem.MediaVersion?,
    private val position: Int,
    private val aspectFitSize: Size,
    private val picker: MediaPicker
) : suspend (MediaPicker.ViewHolder, Boolean) -> Unit {

    override suspend fun invoke(holder: MediaPicker.ViewHolder, pingSuccess: Boolean) {
        item.justCreated = false
        item.asset?.justCreated = false
        // Without a successful ping, fall back to the best known version or the item's own url
        if (!pingSuccess && item.asset?.fileUrl != null)
            // This changes the shared reference passed to loadImage below, so the fallback url is
            // the one that gets loaded.
            url.element = bestVersion?.url ?: item.url
        // Skip the load if the holder was recycled to another position in the meantime.
        if (position == holder.currentPosition) {
            if (pingSuccess || (item.asset?.fileUrl != null))
                MediaPicker.ViewHolder.loadImage(
                    holder,
                    url,
                    bestVersion,
                    aspectFitSize,
                    position,
                    picker,
                    item,
                    false
                )
        }
    }
}
