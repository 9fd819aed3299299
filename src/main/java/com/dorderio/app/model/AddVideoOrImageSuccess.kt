/*
 * Finishes a video or image add by passing the pre-change segments and the new part to the
 * project's onSegmentsChanged, then returns the part with a null error.
 */
package com.dorderio.app.model

import android.content.Context

suspend fun addVideoOrImageSuccess(
    context: Context,
    project: VideoProject,
    originalSegments: List<VideoPart>,
    part: VideoPart,
    callback: (part: VideoPart?, e: Throwable?) -> Unit
) {
    project.onSegmentsChanged(originalSegments, added = part)
    callback(part, null)
}
