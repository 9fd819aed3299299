/*
 * Binds a playing-video row as a callable: invoking it sizes the video view from the item's
 * thumbnail, points it at the item's file and attaches prepare and error listeners. Playback
 * starts only inside the prepared callback. Errors are logged and handed to the holder's retry
 * with the same position and item.
 */
package com.dorderio.app.fragments.library

import android.media.MediaPlayer
import android.view.View
import com.dorderio.app.model.BrandKitVideo
import com.dorderio.app.utilities.fitSize
import com.dorderio.core.base.dp
import com.dorderio.core.util.logError
import com.dorderio.core.util.stopPlayback
import com.dorderio.core.util.stringToUri

/** Sizes the video view to the item's thumbnail and starts playback once the video is prepared. */
internal class PlayingVideoBind(
    private val videos: BrandKitVideos,
    private val item: BrandKitVideo,
    private val holder: BrandKitVideos.PlayingVideoViewHolder,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        val size = videos.fitSize(item.thumbSize, padding = dp(4))
        // fitSize scales thumbSize to the available space minus 4dp of padding; when the resulting
        // width is not positive, both dimensions fall back to -2, the LayoutParams WRAP_CONTENT
        // value.
        holder.videoView.layoutParams.width = if (size.width > 0.0f) size.width.toInt() else -2
        holder.videoView.layoutParams.height = if (size.width > 0.0f) size.height.toInt() else -2
        holder.videoView.requestLayout()
        // A null filePath passes a null URI to setVideoURI.
        holder.videoView.setVideoURI(item.filePath?.let { stringToUri(it) })
        holder.videoView.setOnPreparedListener(onVideoPrepared(position, holder, item))
        holder.videoView.setOnErrorListener(onPlayerError(holder, position, item))
    }

    // Only starts playing if the holder still shows the same item, otherwise stops the video again
    private fun onVideoPrepared(
        position: Int,
        holder: BrandKitVideos.PlayingVideoViewHolder,
        item: BrandKitVideo
    ): MediaPlayer.OnPreparedListener = MediaPlayer.OnPreparedListener {
        // Preparation finishes asynchronously, so the holder may have been rebound to another row
        // by now; checking both position and item keeps the wrong video from playing.
        if (position == holder.itemPosition && holder.isCurrentItem(item)) {
            holder.thumbnailView.visibility = View.GONE
            holder.videoView.start()
            holder.controller.show()
        } else {
            stopPlayback(holder.videoView)
        }
    }

    private fun onPlayerError(
        holder: BrandKitVideos.PlayingVideoViewHolder,
        position: Int,
        item: BrandKitVideo
    ): MediaPlayer.OnErrorListener = MediaPlayer.OnErrorListener { _, what, extra ->
        logError("Media player error: $what, $extra")
        holder.retry(position, item)
        // Returning true reports the error to the player as handled.
        true
    }
}
