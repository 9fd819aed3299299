/*
 * Sizes a playing-video row to fit the picker, loads the item's file into its video view, and
 * attaches prepare and error listeners. Preparation runs asynchronously, so by the time it
 * finishes the holder may show another item; playback starts only if both position and item still
 * match, otherwise the video is paused. Errors are logged and passed to the holder's
 * onPlaybackError.
 */
package com.dorderio.app.fragments.editor

import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.fitSize
import com.dorderio.core.base.dp
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.fileToUri
import com.dorderio.core.util.hide
import com.dorderio.core.util.pausePlayback
import java.io.File

private class PlayingVideoBind(
    private val picker: DeviceVideoPicker,
    private val item: Media,
    private val holder: DeviceVideoPicker.PlayingVideoViewHolder,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        val videoDp = picker.fitSize(item.size, margin = dp(4))
        // Container width and video height are both gated on the fitted width, so a non-positive
        // width falls back to WRAP_CONTENT for both.
        holder.container().layoutParams.width = if (videoDp.width > 0) videoDp.width.toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        holder.videoView().run {
            layoutParams.height = if (videoDp.width > 0) videoDp.height.toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
            requestLayout()
        }

        holder.videoView().run {
            // fileUrl is force-unwrapped here, so an item without a url throws before any listener
            // is set.
            setVideoURI(File(item.fileUrl!!).fileToUri())

            setOnPreparedListener { mp ->
                onPrepared(position, holder, item, mp)
            }

            setOnErrorListener { mp, what, extra ->
                onError(holder, position, item, mp, what, extra)
            }
        }
    }

    companion object {
        private fun onPrepared(position: Int, holder: DeviceVideoPicker.PlayingVideoViewHolder, item: Media, mp: MediaPlayer) {
            // Only start playing if the holder is still bound to this item
            if (position == holder.boundPosition() && holder.isCurrent(item)) {
                holder.placeholder().hide(View.GONE)
                holder.videoView().start()
                holder.controller.show()
            } else {
                holder.videoView().pausePlayback()
            }
        }

        private fun onError(holder: DeviceVideoPicker.PlayingVideoViewHolder, position: Int, item: Media, mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            ErrorReporter.d("Media player error: $what, $extra")
            holder.onPlaybackError(position, item)
            // Returning true marks the error as handled, which keeps MediaPlayer from calling its
            // completion listener afterwards.
            return true
        }
    }
}
