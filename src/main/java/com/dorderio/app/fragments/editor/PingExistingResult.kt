/*
 * On status 200, replaces the current item's media or imports a new part; any other status,
 * including null, goes to the callback as an error.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.importPart
import okhttp3.Call
import java.net.HttpURLConnection

/**
 * @return always false
 */
suspend fun VideoParts.onPingExistingResult(
    connection: HttpURLConnection?,
    statusCode: Int?,
    callback: (VideoPart?, Throwable?) -> Unit,
    replace: Boolean,
    currentItem: VideoPart?,
    uri: String,
    image: Boolean,
    fromGif: Boolean,
    onHeavyProcessing: ((Call) -> Unit)?
): Boolean {
    // With no activity, the callback is never invoked.
    val context = activity ?: return false

    if (statusCode == 200)
        // For imports, a negative insertPosition passes through unchanged; otherwise offset 3 plus
        // insertPosition 2 gives 5.
        if (replace)
            currentItem?.replaceMedia(context, videoProject(), uri, image, fromGif, onHeavyProcessing, callback)
        else
            videoProject().importPart(context, uri, image, fromGif, if (insertPosition < 0) insertPosition else offset() + insertPosition, onHeavyProcessing, callback)
    else
        callback(null, Exception("""Ping existing for video part failed with ${statusCode}"""))

    return false
}
