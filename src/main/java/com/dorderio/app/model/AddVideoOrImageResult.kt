/*
 * Routes the result of adding a video or image. A non-null part is placed in the project's part
 * list, the project is notified, and the success handler runs inside withRef. A null part sends
 * the error to the failure handler instead.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.withRef

suspend fun ActivityRef<Context>.addVideoOrImageResult(
    part: VideoPart?,
    e: Throwable?,
    position: Int,
    project: VideoProject,
    originalSegments: List<VideoPart>,
    callback: (part: VideoPart?, e: Throwable?) -> Unit
) {
    if (part != null) {
        // Insert at the requested position when valid, otherwise append
        if (position in 0..project.parts.size)
            // The range includes size, so a position equal to size appends. For example, with 3
            // parts, position 3 lands at the end, while -1 or 5 fall through to add(part).
            project.parts.add(position, part)
        else
            project.parts.add(part)

        // This runs before the success handler, so the list already holds the part when
        // onSegmentsChanged runs.
        project.notifyChanged(true)

        withRef {
            addVideoOrImageSuccess(it, project, originalSegments, part, callback)
        }
    } else {
        withRef {
            addVideoOrImageFailure(it, callback, e)
        }
    }
}
