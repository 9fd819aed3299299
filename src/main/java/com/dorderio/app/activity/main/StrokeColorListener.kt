/*
 * Handles a stroke color pick for a vector sticker: stores the color hex on the sticker and the
 * element, then rewrites the SVG through modifySvg, with StrokeColorSvgUpdater as the transform
 * and StrokeColorSvgModifier as the save step, and finally reloads the cell.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.core.base.colorToHex
import com.dorderio.core.base.toHex

/**
 * Color picker callback for the stroke color of the selected vector sticker.
 */
internal class StrokeColorListener(
    private val selectedSticker: Sticker,
    private val element: EditorElement,
    private val activity: StickerViewEditorActivity,
    private val reloadCell: () -> Unit
) : (Int) -> Unit {

    override fun invoke(color: Int) {
        // A transparent pick is written as opaque black in the SVG
        val c = if (color != 0) color else -16777216
        val noAlphaHex = c.toHex()
        // strokeHex comes from the raw pick, so a zero color is stored as is, while the SVG gets
        // the black hex and zero opacity.
        val strokeHex = color.colorToHex()
        val sticker = selectedSticker as DrawableSticker
        sticker.strokeColor = strokeHex
        element.strokeColor = strokeHex
        (selectedSticker as DrawableSticker)
            .modifySvg(activity.stickerView(),
                onModified = StrokeColorSvgModifier(activity, selectedSticker),
                modify = StrokeColorSvgUpdater(activity, selectedSticker, element, color, noAlphaHex)
            )
        reloadCell.invoke()
    }
}
