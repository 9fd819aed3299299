/*
 * Writes one letter spacing value into both the element's text settings and the selected text
 * sticker, then redraws the sticker view; refreshSticker runs only when done is true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.TextSticker

class TextLetterAction(
    private val element: EditorElement,
    private val selectedSticker: Sticker,
    private val activity: StickerViewEditorActivity
) {
    fun applyTextLetterValue(value: Float, done: Boolean) {
        // Throws if the element has no text settings, and the cast below throws for a non-text
        // sticker.
        element.textSettings!!.letterSpacing = value
        (selectedSticker as TextSticker).apply {
            textSettings.letterSpacing = value
            refresh()
        }
        // With done false the view still redraws, but refreshSticker is skipped.
        if (done) {
            activity.refreshSticker(selectedSticker)
        }
        activity.stickerView.invalidate()
    }
}
