/*
 * Records a drawable sticker's current state as a change in the given editor activity, then
 * redraws the sticker view.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker

class RefreshStickerAction(private val sticker: DrawableSticker) : (StickerViewEditorActivity) -> Unit {
    override fun invoke(activity: StickerViewEditorActivity) {
        activity.recordStickerChange(sticker)
        activity.stickerView().invalidate()
    }
}
