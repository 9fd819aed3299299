package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker

/**
 * Undoes an edit by giving the sticker the matrix and rotation of selectedSticker, which must be a
 * DrawableSticker or the cast throws.
 */
class RestoreStickerAction(
    private val sticker: DrawableSticker,
    private val selectedSticker: Sticker
): (StickerViewEditorActivity) -> Unit {
    override fun invoke(it: StickerViewEditorActivity) {
        it.stickerView.remove(selectedSticker)
        it.undoStack.pop()
        it.stickerView.setMatrix(sticker, (selectedSticker as DrawableSticker).matrix())
        // Rotate by the difference so the restored sticker matches the selected one
        (it.stickerView.setRotation(sticker, selectedSticker.rotation() - sticker.rotation()))
        it.pushRecord(StickerViewEditorActivity.StickerActionRecord(null, it.getStickerIndex(sticker), -1, it.stickerView.stickerMatrix(sticker)))
        it.stickerView.invalidate()
    }
}
