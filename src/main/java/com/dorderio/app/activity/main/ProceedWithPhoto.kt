/*
 * Continues after a photo is chosen: it routes the photo, closes the dialog, then adds the photo.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.core.base.ensureUiThread

internal class ProceedWithPhoto(
    private val photo: Media,
    private val event: Event,
    private val activity: DesignEditorActivity
) : () -> Unit {
    override fun invoke() {
        ensureUiThread()

        if (photo.willReplaceSvgId != null || event.flow == MediaPickingFlow.EDITOR_BACKGROUND) {
            activity.currentFragment?.let {
                // The posted event carries the replaced SVG id, or "background" when there is
                // none, plus the fragment's hashCode; with no fragment, no event is posted.
                Event(event.action, photo.willReplaceSvgId ?: "background", it.hashCode(), media = photo, flow = event.flow).post(0L)
            }
        } else {
            activity.pickPhoto()
        }

        activity.closeDialog(null, true)

        // event.flow is asserted non-null, so a null flow throws here after the dialog has already
        // closed.
        activity.addPhoto(photo, event.flow!!)
    }
}
