/*
 * Stores an edited SVG on the chosen sticker, then applies the vector fill color element action,
 * in that order.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.StickerView

class ModifiedSvgAction(
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker
) {
    /**
     * Needs a StickerView receiver, though the body never reads it.
     */
    fun StickerView.applyModifiedSvg(svg: String) {
        activity.setStickerSvg(selectedSticker, svg)
        activity.applyElementAction(ElementActionType.VectorFillColor)
    }
}
