package com.pspdfkit.internal.audio.playback;

import kotlin.Metadata;

@Metadata(
   d1 = {"\u0000\b\n\u0000\n\u0002\u0010\b\n\u0000\"\u000e\u0010\u0000\u001a\u00020\u0001X\u0082T\u00a2\u0006\u0002\n\u0000\u00a8\u0006\u0002"},
   d2 = {"AUDIO_STREAM_TYPE", "", "pspdfkit_release"},
   k = 2,
   mv = {1, 9, 0},
   xi = 48
)
public final class AudioPlayerKt {
   // Same value as AudioManager.STREAM_MUSIC.
   private static final int AUDIO_STREAM_TYPE = 3;
}
