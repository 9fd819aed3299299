package com.dorderio.app.utilities

import android.view.View
import android.widget.VideoView
import com.dorderio.core.util.toEncodedUri

/**
 * Plays the looping video previews of list rows (AnimatedPreview) in the row's player view (vv):
 * a VideoView on every device, so the sticker player is not used.
 */
object VideoPreviewHelper {
    fun useStickerPlayer(): Boolean = false

    /** Stops the preview playing in [view]. */
    fun stop(view: View) {
        (view as? VideoView)?.stopPlayback()
    }

    /** Plays [url] in [view], looping when [looping]; [onReady] runs once it plays, [onError] when it can't. */
    fun play(view: View, url: String?, looping: Boolean, onError: () -> Unit, onReady: () -> Unit) {
        val videoView = view as? VideoView ?: return onError()
        if (url == null) return onError()
        videoView.setOnPreparedListener { player ->
            player.isLooping = looping
            videoView.start()
            onReady()
        }
        videoView.setOnErrorListener { _, _, _ ->
            onError()
            true
        }
        videoView.setVideoURI(url.toEncodedUri())
    }
}
