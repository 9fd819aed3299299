package com.dorderio.app.activity.main

import android.graphics.Typeface
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.TextSticker

/**
 * selectedSticker must be a TextSticker, or applyTypeface throws ClassCastException at the casts.
 */
class TypefaceAction(
    private val sticker: TextSticker,
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker
) {
    fun applyTypeface(typeface: Typeface?) {
        sticker.apply {
            this.typeface = typeface

            activity.stickerView.updateSticker(this)

            activity.stickerStack.pop()

            // Keep the width and scale of the previously selected sticker
            activity.stickerView.setStickerWidth(this, (selectedSticker as TextSticker).width)

            // Passes the scale gap from the selected sticker, e.g. 1.5 selected and 1.0 current
            // gives 0.5.
            activity.stickerView.adjustStickerScale(
                this,
                (selectedSticker as TextSticker).scale - scale
            )

            refresh()

            activity.pushActionRecord(
                StickerViewEditorActivity.StickerActionRecord(
                    null,
                    activity.stickerPosition(this),
                    -1,
                    activity.stickerView.indexOfSticker(this)
                )
            )
        }

        // Redraws the view once all changes are made.
        activity.stickerView.invalidate()
    }
}
