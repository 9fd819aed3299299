/*
 * MediaPlayer prepared callback that hands the prepared player straight to
 * MediaPreview.onMediaPrepared and does nothing else.
 */
package com.dorderio.app.widget;

import android.media.MediaPlayer;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public MediaPreparedListener() {
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MediaPreview.onMediaPrepared(mediaPlayer);
    }

    public MediaPreparedListener(int i) {
    }
}
