/*
 * Forwards a text size slider value as a cmdTextSizeChanged event carrying the sticker, the new
 * size and whether the change is finished.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.widget.stickerView.Sticker

class TextSizeChange(private val selectedSticker: Sticker) : (Float, Boolean) -> Unit {
    override fun invoke(value: Float, changeDone: Boolean) {
        Event("cmdTextSizeChanged", sticker = selectedSticker, isBoolean = changeDone, importance = value).send()
    }
}
