package com.pspdfkit.internal.audio.playback

/**
 * Initializes the audio playback by performing additional operations on the [AudioPlaybackControllerImpl].
 */
internal class EnterAudioPlaybackModeLambda(
    private val startPlaybackImmediately: Boolean,
    private val controller: AudioPlaybackControllerImpl,
    private val seekToMillis: Int,
) : Function0<Unit> {
    override fun invoke() {
        if (startPlaybackImmediately) {
            controller.resume()
        }

        // Zero or negative offsets skip the seek; resume runs first, so playback starts before the
        // jump.
        if (seekToMillis > 0) {
            controller.seekTo(seekToMillis)
        }
    }
}
