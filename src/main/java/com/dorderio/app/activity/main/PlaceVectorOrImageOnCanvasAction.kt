package com.dorderio.app.activity.main

import android.webkit.WebView
import com.dorderio.pdf.R
import com.dorderio.app.model.Size



/**
 * An action to place a vector or an image on the canvas.
 * Calculates the size and position of the element and sends a command to the editor.
 *
 * @property [activity] The editor activity.
 * @property [size] The size of the element.
 * @property [isVector] Whether the element is a vector or an image.
 * @property [thumbSrc] The url of the thumbnail of the element.
 * @property [originalSrc] The url of the original source of the element if provided.
 * @property [type] The type of the element.
 */
class PlaceVectorOrImageOnCanvasAction(
  private val activity: EdgelessEditorActivity,
  private val size: Size,
  private val isVector: Boolean,
  private val thumbSrc: String,
  private val originalSrc: String?,
  private val type: String

) {
  fun placeOnCanvas(canvasSize: Size) {
    // The local size shadows the constructor value, so from here on size means the one computed
    // against this canvas.
    val (size, position) = activity.calculateSizeAndPositionOfElement(size, canvasSize)

    val joParams = ElementJson.newObject()
      .put("is_vector", isVector)
      .put("thumb_src", thumbSrc)
      .put("size", size)
      .put("position", position)

    // The src key is sent only when an original source exists. Otherwise it is absent from the
    // params.
    originalSrc?.let { joParams.put("src", it) }


    // The result comes back wrapped in double quotes, so they are trimmed before it is passed to
    // onElementPlaced.
    activity.findViewById<WebView>(R.id.webView).createDesignObjectAndDo(type, joParams.toString(), { activity.handleError(it) },
      { activity.onElementPlaced(it.trim('\"')) }
    )
  }
}
