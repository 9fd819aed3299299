package com.dorderio.app.activity.main

import android.graphics.Typeface
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.app.widget.stickerView.TextSticker

/**
 * selectedSticker must be a TextSticker, or applyTypeface throws ClassCastException at the cast.
 */
class TypefaceAction(
    private val sticker: TextSticker,
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker
) {
    fun applyTypeface(typeface: Typeface?) {
        sticker.apply {
            setTypeface(typeface)

            // The editor records and redraws a changed sticker with refreshSticker and keeps
            // its records on undoStack; that record is replaced by the one pushed below.
            activity.refreshSticker(this)

            activity.undoStack.pop()

            // Keep the width and scale of the previously selected sticker
            activity.stickerView.setStickerWidth(this, (selectedSticker as TextSticker).width)

            // Passes the scale gap from the selected sticker, e.g. 1.5 selected and 1.0 current
            // gives 0.5.
            activity.stickerView.adjustStickerScale(
                this,
                selectedSticker.scale - scale
            )

            refresh()

            // The record holds the sticker's index and matrix.
            activity.pushRecord(
                StickerViewEditorActivity.StickerActionRecord(
                    null,
                    activity.getStickerIndex(this),
                    -1,
                    matrix()
                )
            )
        }

        // Redraws the view once all changes are made.
        activity.stickerView.invalidate()
    }
}
