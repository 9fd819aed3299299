/*
 * Applies a video-source result to the matching video element and refreshes the editor's element
 * actions. A result without an "error" key sets the element's YouTube flag, URL and thumbnail. It
 * then recomputes the element's actions on the lifecycle scope, through the weak activity
 * reference, and deselects the video by id. A null result changes nothing, and a result with
 * "error" is reported as an exception instead.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.ElementType
import com.dorderio.core.util.launch
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.reportError
import com.dorderio.core.util.withActivity
import org.json.JSONArray
import org.json.JSONObject

internal fun DesignEditorActivity.onVideoSourceUpdated(json: JSONObject?, text: JSONArray?, url: String?) {
    if (json?.has("error") != true) {
        val id = json?.let { optStringOrNull("id", null, it) }

        elements.firstOrNull { it.type == ElementType.video && it.id == id }?.also { element ->
            if (json != null) {
                element.youTubeVideo = json.optBoolean("youtube")
                // When "source" is an object its "url" is used; otherwise "source" is read as a
                // plain string.
                element.url = json.optJSONObject("source")?.let { optStringOrNull("url", null, it) }
                    ?: optStringOrNull("source", null, json)
                // "thumb_src" takes precedence, and "thumbnail" is the fallback.
                element.thumbUrl = optStringOrNull("thumb_src", null, json) ?: optStringOrNull("thumbnail", null, json)
                launch(lifecycleScope) {
                    // The activity may already be gone when this runs
                    val activity = activityRef.get() ?: return@launch
                    element.updateApplicableActions(activity)

                    EditorActivity.buildElementActions(3, this@onVideoSourceUpdated, null, false).let { options ->
                        activityRef.withActivity { updateElementActions(options) }
                    }
                }
            }
        }

        id?.let { DesignEditorActivity.deselectVideo(it) }
    } else {
        reportError(Exception(json.toString()))
    }
}
