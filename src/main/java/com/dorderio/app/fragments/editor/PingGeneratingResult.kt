/*
 * Handles a generating ping's outcome: failure goes to the callback as an error, and success
 * replaces the current item's media or imports a new part.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.importPart
import okhttp3.Call

internal suspend fun VideoParts.onPingGeneratingResult(
    success: Boolean,
    callback: (VideoPart?, Throwable?) -> Unit,
    replace: Boolean,
    currentItem: VideoPart?,
    uri: String,
    image: Boolean,
    fromGif: Boolean,
    onHeavyProcessing: ((Call) -> Unit)?
) {
    // With no activity, the callback is never invoked.
    val context = activity ?: return

    if (!success)
        callback(null, Exception("Ping generating for video part failed"))
    else
        if (replace)
            // A null currentItem skips the replace, leaving the callback uncalled.
            currentItem?.replaceMedia(context, videoProject(), uri, image, fromGif, onHeavyProcessing, callback)
        else
            videoProject().importPart(context, uri, image, fromGif, if (insertPosition < 0) insertPosition else offset() + insertPosition, onHeavyProcessing, callback)
}
