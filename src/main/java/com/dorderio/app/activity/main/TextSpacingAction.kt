/*
 * Copies one line spacing value into the element's text settings and the selected text sticker,
 * refreshes the sticker, and redraws the view; refreshSticker is called only once done is true.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.TextSticker

class TextSpacingAction(
    private val element: EditorElement,
    private val selectedSticker: Sticker,
    private val activity: StickerViewEditorActivity
) {
    fun applyTextSpacingValue(value: Float, done: Boolean) {
        // A null textSettings throws here, and a sticker that is not a TextSticker fails the cast.
        element.textSettings!!.lineSpacing = value
        (selectedSticker as TextSticker).apply {
            textSettings.lineSpacing = value
            refresh()
        }
        if (done) {
            activity.refreshSticker(selectedSticker)
        }
        activity.stickerView.invalidate()
    }
}
