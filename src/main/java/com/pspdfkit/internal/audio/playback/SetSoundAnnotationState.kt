/*
 * Stores a playback state on a sound annotation and notifies the document's annotation provider,
 * but only when the state actually changes.
 */
package com.pspdfkit.internal.audio.playback

import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.audio.SoundAnnotationState

/** Updates the given [SoundAnnotation]'s [SoundAnnotationState]. */
internal suspend fun SoundAnnotation.setSoundAnnotationState(state: SoundAnnotationState) {
    if (this.internal.soundAnnotationState != state) {
        this.internal.soundAnnotationState = state
        // If the annotation has no document or the document has no provider, the state is still
        // stored but no one is notified.
        this.internal.internalDocument?.annotationProvider?.notifyAnnotationUpdated(this)
    }
}
