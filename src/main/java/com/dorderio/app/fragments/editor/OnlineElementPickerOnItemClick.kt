/*
 * Fills a clicked element from its detail response. The "content" field is base64-decoded to UTF-8
 * text and stored as svgString with url cleared; otherwise url falls back to the thumbnail.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.Size
import com.dorderio.app.network.ApiResponse
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.decodeToBase64
import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject
import java.util.concurrent.CancellationException

class OnlineElementPickerOnItemClick(
    private val item: MediaItem,
    private val response: ApiResponse<JSONObject>
) {
    suspend operator fun invoke() {
        val dataUrl = try {
            response.data?.optStringOrNull("content")?.decodeToBase64()?.toString(Charsets.UTF_8)
        } catch (t: Throwable) {
            // Cancellation is rethrown; a decoding error is logged and handled the same as having
            // no content.
            if (t is CancellationException) throw t
            ErrorReporter.log(6, t)
            null
        }

        if (dataUrl != null) {
            (item as EditorElement).svgString = dataUrl
            item.url = null
        } else
            item.url = item.thumbUrl

        // A null body leaves the size unchanged; a body that has both keys sets the size, using
        // 200 only when a value cannot be read as an int.
        val data = response.data ?: return
        if (data.has("width") && data.has("height"))
            (item as EditorElement).size = Size(
                data.optInt("width", 200),
                data.optInt("height", 200)
            )
    }
}
