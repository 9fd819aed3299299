/*
 * Reports a file-open analytics event whose name depends on viewing.
 */
package com.dorderio.app

import com.dorderio.app.utilities.Analytics

class TrackFileOpenCallback(
    private val viewing: Boolean,
    private val intentAction: String,
    private val referrer: String
) : (FileConversionActivity, String) -> Unit {
    override fun invoke(activity: FileConversionActivity, extension: String) {
        trackFileOpen(activity, extension)
    }

    private fun trackFileOpen(activity: FileConversionActivity, extension: String) {
        Analytics.track(
            if (viewing) "Open file" else "Share file with us",
            mapOf(
                "via" to intentAction,
                "referrer" to referrer,
                "extension" to extension
            )
        )
    }
}
