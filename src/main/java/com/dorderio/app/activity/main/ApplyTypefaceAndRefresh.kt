package com.dorderio.app.activity.main

import android.graphics.Typeface
import com.dorderio.app.widget.stickerView.TextSticker

/**
 * This is the boilerplate used when a font for a given [selectedSticker] changes.
 */
class ApplyTypefaceAndRefresh(
    private val selectedSticker: TextSticker,
    private val activity: StickerViewEditorActivity
) : (Typeface?) -> Unit {
    override fun invoke(typeface: Typeface?) {
        // Only the typeface changes here. Bounds and text size are left as they are, and the
        // change is recorded before the redraw.
        selectedSticker.setTypeface(typeface)
        activity.recordStickerChange(selectedSticker)
        activity.stickerView().invalidate()
    }
}
