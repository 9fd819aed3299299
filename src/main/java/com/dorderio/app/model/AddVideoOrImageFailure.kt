/*
 * Reports a failed video or image add by handing the callback a null part and the error.
 */
package com.dorderio.app.model

import android.content.Context

suspend fun addVideoOrImageFailure(
    context: Context,
    callback: (part: VideoPart?, e: Throwable?) -> Unit,
    e: Throwable?
) {
    callback(null, e)
}
