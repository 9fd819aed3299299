/*
 * Returns a fresh platform AudioFocusRequest.Builder for the given focus gain on every call.
 */
package com.pspdfkit.internal.audio.playback;

import android.media.AudioFocusRequest;

public final class AudioFocusRequestFactory {
    public static AudioFocusRequest.Builder createAudioFocusRequestBuilder(int focusHint) {
        return new AudioFocusRequest.Builder(focusHint);
    }
}
