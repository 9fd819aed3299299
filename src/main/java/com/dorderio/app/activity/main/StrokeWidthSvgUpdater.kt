package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker

/**
 * Stores the current SVG on the edited element and returns it with the new stroke width applied.
 */
internal class StrokeWidthSvgUpdater(
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker,
    private val element: EditorElement,
    private val value: Float
) : (String) -> String {

    override fun invoke(svg: String): String {
        // The SVG is stored as received, before the width is replaced. This is skipped when
        // activity.element is null.
        activity.selectedElement?.svgString = svg
        return activity.updateSvgBlocks(svg, selectedSticker as DrawableSticker,
            element, StrokeWidthBlock(value))
    }
}
