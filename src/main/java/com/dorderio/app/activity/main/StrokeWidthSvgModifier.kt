package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.StickerView

/**
 * Saves the modified SVG for the selected sticker once the change is done.
 */
internal class StrokeWidthSvgModifier(
    private val done: Boolean,
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker
) : (StickerView, String) -> Unit {

    override fun invoke(stickerView: StickerView, svg: String) {
        // Intermediate calls only change the displayed SVG. Saving happens once done is true.
        if (done) activity.saveSvg(selectedSticker, svg)
    }
}
