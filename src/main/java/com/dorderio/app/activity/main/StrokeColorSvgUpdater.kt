package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker

/**
 * Stores the current SVG on the edited element and returns it with the new stroke color applied.
 */
internal class StrokeColorSvgUpdater(
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker,
    private val element: EditorElement,
    private val color: Int,
    private val noAlphaHex: String
) : (String) -> String {

    override fun invoke(svg: String): String {
        // The SVG is stored on the element as received, before the new stroke is applied. This is
        // skipped when activity.element is null.
        activity.selectedElement?.svgString = svg
        return activity.updateSvgBlocks(svg, selectedSticker as DrawableSticker, element,
            StrokeColorBlock(color, noAlphaHex))
    }
}
