/*
 * Turns a JSON object into an EditorElementVideo through a shared singleton function instance,
 * reading its "source" and "thumb_src" strings.
 */
package com.dorderio.app.model

import com.dorderio.core.util.optStringOrNull

import org.json.JSONObject

private class VideoOptionsParser : (JSONObject) -> EditorElementVideo? { // Reads video source and thumbnail from JSON
  companion object {
    val instance = VideoOptionsParser()
  }

  /**
   * Builds a video only when optStringOrNull is non-null for both keys; otherwise the result is
   * null.
   */
  override fun invoke(it: JSONObject) = it.optStringOrNull("source")?.let { source ->
    it.optStringOrNull("thumb_src")?.let { thumb ->
      EditorElementVideo(source, thumb)
    }
  }
}
