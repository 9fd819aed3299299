/*
 * Builds a TextSticker from a text element's settings, text and fill color.
 */
package com.dorderio.app.model

import com.dorderio.app.widget.stickerView.TextSticker
import kotlin.math.roundToInt

internal class TextStickerFactory(
    val staticTarget: StickerElements.StaticTarget?,
    val element: EditorElement
) {
    fun create(): TextSticker =
        if (staticTarget == null)
            TextSticker(
                element.textSettings!!,
                element.text!!,
                element.fillColor!!,
                element.size!!.width().roundToInt(),
                element.size!!.height().roundToInt()
            )
        else
            TextSticker(
                element.textSettings!!,
                element.text!!,
                element.fillColor!!
            )
}
