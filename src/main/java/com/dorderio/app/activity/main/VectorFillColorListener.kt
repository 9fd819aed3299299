/*
 * Handles a fill color pick for one vector sticker by rewriting its SVG through modifySvg, with
 * VectorFillSvgUpdater as the transform and VectorFillReloader as the onModified step; unlike the
 * stroke listener, reloadCell is only handed on, not called here.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.core.base.toHex
import kotlin.jvm.internal.Ref

/**
 * Color picker callback that recolors the SVG of the selected vector sticker.
 */
internal class VectorFillColorListener(
    private val selectedSticker: Sticker,
    private val activity: StickerViewEditorActivity,
    private val element: EditorElement,
    private val reloadCell: () -> Unit,
    private val index: Int
) : (Int) -> Unit {

    override fun invoke(color: Int) {
        // A transparent pick is written as opaque black
        val c = if (color != 0) color else -16777216
        val noAlphaHex = c.toHex()
        // One flag object is given to both callbacks, so a value set during the transform is seen
        // by the reloader.
        val changed = Ref.BooleanRef()
        (selectedSticker as DrawableSticker).modifySvg(
            activity.stickerView(),
            onModified = VectorFillReloader(changed, selectedSticker, element, activity, reloadCell),
            modify = VectorFillSvgUpdater(activity, selectedSticker, element, index, changed, color, noAlphaHex))
    }
}
