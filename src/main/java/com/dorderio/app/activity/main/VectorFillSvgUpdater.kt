/*
 * Transform step of the fill color change: it records the incoming SVG, then returns the result of
 * updateSvgBlocks with a new VectorFillBlock carrying the index, the shared flag and the colors.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import kotlin.jvm.internal.Ref

/**
 * Stores the current SVG on the edited element and returns it with the picked color applied.
 */
internal class VectorFillSvgUpdater(
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker,
    private val element: EditorElement,
    private val index: Int,
    private val changed: Ref.BooleanRef,
    private val color: Int,
    private val noAlphaHex: String
) : (String) -> String {

    override fun invoke(svg: String): String {
        // Stored before rewriting, so the element holds the SVG as it was before this pick;
        // skipped when no element is selected.
        activity.selectedElement?.svgString = svg
        return activity.updateSvgBlocks(svg, selectedSticker as DrawableSticker, element,
            VectorFillBlock(index, changed, color, noAlphaHex, activity))
    }
}
