/*
 * Declares an empty final class with no fields or methods.
 */
package com.pspdfkit.internal.audio.playback;

public final class AudioPlaybackHolderB {
}
