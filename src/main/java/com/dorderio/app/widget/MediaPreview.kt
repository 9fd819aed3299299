package com.dorderio.app.widget

import android.media.MediaPlayer

/** The media previews' player handling ([MediaPreparedListener]): a prepared preview plays, looping. */
object MediaPreview {
    @JvmStatic
    fun onMediaPrepared(mediaPlayer: MediaPlayer) {
        mediaPlayer.isLooping = true
        mediaPlayer.start()
    }
}
