/*
 * Offers a static releaseAudioFocus method whose body does nothing.
 */
package com.pspdfkit.internal.audio.playback;

public final class AudioFocusHelper {
    public static void releaseAudioFocus() {
    }
}
