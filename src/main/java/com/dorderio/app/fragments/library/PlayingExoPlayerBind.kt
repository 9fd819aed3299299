/*
 * Sizes a video holder's container from the item's stored size, then loads the video through
 * ExoPlayerLoader. When the loader calls back, the container is resized from the reported size,
 * but only if the holder still shows the same position and item.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.ExoPlayerLoader
import com.dorderio.app.utilities.scaleToFit
import com.dorderio.core.base.dp

fun BrandKitVideos.bindPlayer(holder: BrandKitVideos.PlayingExoPlayerViewHolder, item: BrandKitVideo, position: Int) {
    // A var, because the load callback reassigns it once the real size is known.
    var scaledSize = scaleToFit(item.size, padding = dp(4))
    // Without a known size, fill the width and use half of the player's width as height
    holder.videoContainer.layoutParams.width =
        if (scaledSize.width > 0f) scaledSize.width.toInt() else ViewGroup.LayoutParams.MATCH_PARENT
    holder.videoContainer.layoutParams.height =
        if (scaledSize.width > 0f) scaledSize.height.toInt() else holder.playerView.width / 2
    holder.videoContainer.requestLayout()
    // On failure, holder.onLoadFailed gets the position and item this bind was started for.
    ExoPlayerLoader.load(holder.playerView, item.url, onError = { holder.onLoadFailed(position, item) }) { size: Size? ->
        if (position == holder.boundPosition() && holder.isBoundTo(item)) {
            holder.placeholderView.visibility = View.GONE
            if (size != null) {
                item.updateSize(size)
                scaledSize = scaleToFit(size, padding = dp(4))
                holder.videoContainer.layoutParams.width = scaledSize.width.toInt()
                holder.videoContainer.layoutParams.height = scaledSize.height.toInt()
                holder.videoContainer.requestLayout()
            }
        } else holder.playerView.stopPlayback()
    }
}
