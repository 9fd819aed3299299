/*
 * Persists the rewritten SVG as the onModified step of the stroke color change, through the
 * activity's saveSvg for the sticker given at construction.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.StickerView

/**
 * Saves the modified SVG for the selected sticker.
 */
internal class StrokeColorSvgModifier(
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker
) : (StickerView, String) -> Unit {

    override fun invoke(stickerView: StickerView, svg: String) {
        activity.saveSvg(selectedSticker, svg)
    }
}
