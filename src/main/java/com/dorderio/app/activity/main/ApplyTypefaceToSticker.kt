/*
 * Sets a typeface on a text sticker, updates its bounds on the sticker view before resizing the
 * text, then redraws; no change is recorded.
 */
package com.dorderio.app.activity.main

import android.graphics.Typeface
import com.dorderio.app.widget.stickerView.TextSticker

class ApplyTypefaceToSticker(
    private val sticker: TextSticker,
    private val activity: StickerViewEditorActivity
) : (Typeface?) -> Unit {
    override fun invoke(typeface: Typeface?) {
        sticker.setTypeface(typeface)
        activity.stickerView().updateStickerBounds(sticker)
        sticker.resizeText()
        activity.stickerView().invalidate()
    }
}
