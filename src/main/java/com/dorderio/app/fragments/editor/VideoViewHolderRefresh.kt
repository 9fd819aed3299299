/*
 * Updates an item's metadata on a background dispatcher, then rebinds the row or hides its
 * spinner, and finally serves any playback or preview the picker queued for this item. A pending
 * playback takes precedence, and the pending preview is checked only when there is no picker or no
 * pending playback. Each step first checks that the holder is still at this position, and that the
 * list still holds the same item there.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.editor.updateMetadata
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.hide
import com.dorderio.core.util.isAlive
import kotlinx.coroutines.withContext

private suspend fun refreshVideoHolder(holder: DeviceVideoPicker.VideoViewHolder, position: Int, item: Media) {
    val infoAvailable = withContext(backgroundDispatcher) {
        item.updateMetadata()
    }

    // New info rebinds the whole row through refreshItem; otherwise only the progress view is
    // hidden, and only if the holder was not rebound meanwhile.
    if (infoAvailable)
        holder.recycler()?.refreshItem(position)
    else if (position == holder.boundPosition())
        holder.progressView().hide(View.GONE)

    // Carry out a playback or preview that was requested for this item before it was ready
    if (position == holder.boundPosition()) {
        val dvp = holder.recycler() as? DeviceVideoPicker

        val mediaToPlay = dvp?.takePendingPlayback()

        if (dvp != null && mediaToPlay != null) {
            // Playback also needs the fragment to be alive, so nothing starts once the screen is
            // gone.
            if (mediaToPlay == holder.recycler()?.items?.getOrNull(position) && holder.recycler()?.fragment?.isAlive() == true) {
                dvp.pendingPlayback = null
                // The holder is looked up again by adapter position, and nothing plays if no
                // holder is laid out there.
                dvp.recyclerView().findViewHolderForAdapterPosition(position)?.let {
                    dvp.playInView(mediaToPlay, it.itemView, position)
                }
            }
        } else {
            val mediaToPreview = (holder.recycler() as? DeviceVideoPicker)?.takePendingPreview()

            if (mediaToPreview != null && mediaToPreview == holder.recycler()?.items?.getOrNull(position)) {
                (holder.recycler() as? DeviceVideoPicker)?.run {
                    pendingPreview = null
                    showPreview(position, mediaToPreview)
                }
            }
        }
    }
}
