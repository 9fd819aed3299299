/*
 * Handles a stroke width change for the selected sticker. The width goes onto both the
 * DrawableSticker and the EditorElement. The sticker's SVG is then rewritten through
 * updateSvgBlocks, and the cell is reloaded. The done flag decides whether onSvgUpdated hears
 * about the result and what is passed as apply.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker

internal class StickerViewEditorActivityStrokeWidthChange(
    private val selectedSticker: Sticker,
    private val element: EditorElement,
    private val activity: StickerViewEditorActivity,
    private val reloadCell: () -> Unit
) : Function2<Float, Boolean, Unit> {

    override fun invoke(value: Float, done: Boolean) {
        (selectedSticker as DrawableSticker).strokeWidth = value
        element.strokeWidth = value
        selectedSticker.modifySvg(
            activity.stickerView(),
            apply = !done,
            onModified = { svg ->
                if (!done)
                    activity.onSvgUpdated(selectedSticker, svg)
            }
        ) { svg ->
            activity.selectedElement?.svgString = svg

            // Blocks with no fill attribute, or whose fill has a strokeOpacity, lose any matching
            // stroke-width and get a new one just before the block end. For 2.5 the inserted text
            // is attrS, stroke-width, attrE, valS, 2.5, valE. Other blocks stay unchanged.
            activity.updateSvgBlocks(
                svg = svg,
                sticker = selectedSticker,
                element = element,
                modifyBlock = { vectorFill, _, block, _, blockEnd, blockEndReplacement, attrS, attrE, valS, valE, anyValue ->
                    // Drop any existing stroke width and append the new one before the block end
                    if (vectorFill == null || vectorFill.strokeOpacity != null)
                        "$attrS?stroke-width$attrE$anyValue".toRegex().replace(block, valE).let {
                            blockEnd.toRegex()
                                .replace(it, "${attrS}stroke-width$attrE$valS$value$valE$blockEndReplacement")
                        }
                    else block
                }
            )
        }

        // Runs once modifySvg returns, whether done is true or false.
        reloadCell()
    }
}
