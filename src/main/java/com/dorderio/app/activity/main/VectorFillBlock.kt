package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker
import kotlin.jvm.internal.Ref

/**
 * Gives the filled parts of the colour group [index] (every filled part when the sticker has one colour)
 * the picked colour, and marks [changed] when a part was rewritten.
 */
internal class VectorFillBlock(
    private val index: Int,
    private val changed: Ref.BooleanRef,
    private val color: Int,
    private val noAlphaHex: String,
    private val activity: StickerViewEditorActivity
) : Function11<DrawableSticker.StickerAttribute?, EditorElement?, String, String, String, String, Char, Char, String, String, String, String> {

    override fun invoke(
        vectorFill: DrawableSticker.StickerAttribute?,
        vectorShape: EditorElement?,
        block: String, blockStart: String, blockEnd: String, blockEndReplacement: String,
        attrS: Char, attrE: Char, valS: String, valE: String, anyValue: String
    ): String {
        if (vectorFill != null && (vectorFill.position != index || vectorFill.fontSize == null)) return block
        val (fill, fillOpacity) = activity.fillAttributes("$attrS${block.removePrefix(blockStart)}", blockStart, attrS, attrE)
        // A transparent colour becomes a fill with zero opacity; any other keeps the part's opacity.
        val alpha = if (color == 0) 0f else vectorFill?.fontSize ?: 1f
        vectorShape?.fillColor = noAlphaHex
        changed.element = true
        var result = "$attrS?$fillOpacity$attrE$anyValue".toRegex().replace(block, valE)
        result = "$attrS?$fill$attrE$anyValue".toRegex().replace(result, valE)
        return blockEnd.toRegex().replace(result,
            "$attrS$fill$attrE$valS$noAlphaHex$valE$attrS$fillOpacity$attrE$valS$alpha$valE$blockEndReplacement")
    }
}
