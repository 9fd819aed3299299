/*
 * Sets the stroke width of one SVG block for updateSvgBlocks, via StrokeWidthSvgUpdater, under the
 * same stroke-opacity condition as the color block.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker

/**
 * Removes any stroke-width attribute from an SVG block and writes the new width before the block end.
 */
internal class StrokeWidthBlock(
    private val value: Float
) : Function11<
        DrawableSticker.StickerAttribute?,
        com.dorderio.app.model.EditorElement?,
        String, String, String, String, Char, Char, String, String, String, String> {

    override fun invoke(
        vectorFill: DrawableSticker.StickerAttribute?,
        vectorShape: com.dorderio.app.model.EditorElement?,
        block: String, blockStart: String, blockEnd: String, blockEndReplacement: String,
        attrS: Char, attrE: Char, valS: String, valE: String, anyValue: String
    ): String {
        if (vectorFill == null || vectorFill.strokeOpacity != null) {
            // Old stroke-width attributes are removed first so the block keeps only the width
            // written next.
            var result = "$attrS?stroke-width$attrE$anyValue".toRegex().replace(block, valE)
            // Each blockEnd match is replaced by the width attribute plus blockEndReplacement; a
            // value of 2.5 is written as "2.5".
            result = blockEnd.toRegex().replace(result,
                "${attrS}stroke-width$attrE$valS$value$valE$blockEndReplacement")
            return result
        }
        return block
    }
}
