/*
 * Completes an audio add by broadcasting a cmdAddVideoPart event that carries the project and the
 * new part, then returning the part to the callback.
 */
package com.dorderio.app.model

import android.content.Context

suspend fun addAudioSuccess(
    context: Context,
    project: VideoProject,
    part: VideoPart,
    callback: (part: VideoPart?, e: Throwable?) -> Unit
) {
    // The event is sent before the callback is invoked.
    Event("cmdAddVideoPart", data = project, extraData = part).send()
    callback(part, null)
}
