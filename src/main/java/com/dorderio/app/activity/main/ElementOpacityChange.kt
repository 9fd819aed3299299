/*
 * Turns a percentage slider value into opacity: the element always stores the fraction, while a
 * non-global change also sets the selected sticker's alpha and records it once done.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.Sticker
import kotlin.math.roundToInt

class ElementOpacityChange(
    private val isGlobal: Boolean,
    private val selectedSticker: Sticker?,
    private val element: EditorElement,
    private val activity: StickerViewEditorActivity,
    private val reloadCell: () -> Unit
) : (Float, Boolean) -> Unit {
    override fun invoke(value: Float, changeDone: Boolean) {
        // value is a percentage
        val opacity = value / 100f

        if (!isGlobal)
            // For example, 50 gives 0.5, and 255 * 0.5 = 127.5 rounds to alpha 128.
            selectedSticker?.applyAlpha((0xFF * opacity).roundToInt())

        element.opacity = opacity

        if (changeDone && !isGlobal)
            selectedSticker?.let { activity.recordStickerChange(it) }

        activity.stickerView().invalidate()

        reloadCell()
    }
}
