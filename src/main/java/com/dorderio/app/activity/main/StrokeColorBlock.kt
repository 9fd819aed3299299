/*
 * Rewrites the stroke of one SVG block for updateSvgBlocks, called via StrokeColorSvgUpdater. Only
 * blocks with no attribute, or whose attribute has a stroke opacity, are changed; they get a fresh
 * stroke and stroke-opacity pair.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker

/**
 * Replaces the stroke and stroke-opacity attributes of an SVG block with the picked color.
 */
internal class StrokeColorBlock(
    private val color: Int,
    private val noAlphaHex: String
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
            // A transparent color becomes a stroke with zero opacity
            val alpha = when {
                // A zero color gives opacity 0.0; otherwise the attribute's stroke opacity, or
                // 1.0, is kept.
                color == 0 -> 0.0f
                vectorFill != null -> vectorFill.strokeOpacity ?: 1.0f
                else -> 1.0f
            }
            vectorShape?.strokeColor = noAlphaHex
            // Old stroke-opacity attributes are stripped first; running this after the stroke
            // rewrite would also delete the newly written opacity.
            var result = "$attrS?stroke-opacity$attrE$anyValue".toRegex().replace(block, valE)
            result = "$attrS?stroke$attrE$anyValue".toRegex().replace(result,
                "${attrS}stroke$attrE$valS$noAlphaHex$valE${attrS}stroke-opacity$attrE$valS$alpha$valE")
            return result
        }
        return block
    }
}
