/*
 * Toggles a part between its normal and reversed form after checking fresh file metadata.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.backgroundDispatcher
import java.io.File
import kotlinx.coroutines.withContext

private suspend fun VideoParts.reverseMetadata(
    metadata: VideoProvider.Companion.Metadata?,
    part: VideoPart
) {
    // A changed path, width or height makes any reversed file stale. The part's own fields take
    // the new values only while it is not reversed.
    if (metadata != null && (!part.isSameFile(metadata.path) || metadata.width != part.width || metadata.height != part.height)) {
        if (!part.isReversed) {
            part.path = metadata.path
            part.width = metadata.width
            part.height = metadata.height
        }

        // The reversed file is outdated now
        withContext(backgroundDispatcher()) { part.reversedPath?.let { File(it).delete() } }
        part.reversedPath = null
        part.update(project, !part.isReversed)
    }

    // Flip directly when the part is already reversed, or when a reversed file exists and metadata
    // was found. Otherwise hand the part to project.openPart.
    if (part.isReversed || (part.reversedPath != null && metadata != null)) {
        part.isReversed = !part.isReversed

        updateItem(part)
        part.update(project, true)
    } else {
        activity?.let { project.openPart(it, part) }
    }
}
