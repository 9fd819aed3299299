/*
 * Hands each modified SVG to the activity's onSvgUpdated for the sticker held here; the
 * StickerView argument is ignored.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.StickerView

internal class StickerViewEditorActivityDasharraySvgUpdated(
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker
) : Function2<StickerView, String, Unit> {

    override fun invoke(sticker: StickerView, svg: String) {
        activity.onSvgUpdated(selectedSticker, svg)
    }
}
