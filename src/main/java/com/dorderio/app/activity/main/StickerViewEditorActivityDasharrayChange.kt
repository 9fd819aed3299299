/*
 * Rewrites an SVG for a new dasharray. The incoming SVG is first stored on the activity's selected
 * element. It is then passed to updateSvgBlocks with a block rewriter holding the value, and the
 * rewritten SVG is returned. The selected sticker must be a DrawableSticker.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker

internal class StickerViewEditorActivityDasharrayChange(
    private val activity: StickerViewEditorActivity,
    private val selectedSticker: Sticker,
    private val element: EditorElement,
    private val value: String
) : Function1<String, String> {

    override fun invoke(svg: String): String {
        activity.selectedElement?.svgString = svg

        return activity.updateSvgBlocks(
            svg = svg,
            sticker = selectedSticker as DrawableSticker,
            element = element,
            modifyBlock = StickerViewEditorActivityDasharrayBlockRewriter(value)
        )

    }
}
