package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.widget.stickerView.DrawableSticker

/**
 * Block rewriter for stroke-dasharray; value is the dasharray text, "none" when the dasharray
 * spinner clears it.
 */
internal class StickerViewEditorActivityDasharrayBlockRewriter(
    private val value: String
) : Function11<DrawableSticker.StickerAttribute?, EditorElement?, String, String, String, String, Char, Char, String, String, String, String> {
    override fun invoke(
        vectorFill: DrawableSticker.StickerAttribute?,
        element: EditorElement?,
        block: String,
        blockStart: String,
        blockEnd: String,
        blockEndReplacement: String,
        attrS: Char,
        attrE: Char,
        valS: String,
        valE: String,
        anyValue: String
    ): String {
        var result = block
        // A vectorFill without a stroke leaves the block untouched, so fill-only shapes never gain
        // a dasharray.
        if (vectorFill == null || vectorFill.strokeOpacity != null) {

            // Drop any existing dasharray and append the new one before the block end
            val withoutDasharray = "$attrS?stroke-dasharray$attrE$anyValue".toRegex().replace(result, valE)

            // The existing dasharray was removed first, so the block ends up holding exactly the
            // new value, inserted before the block end.
            result = blockEnd.toRegex()
                .replace(withoutDasharray, "${attrS}stroke-dasharray$attrE$valS$value$valE$blockEndReplacement")

        }

        return result
    }
}
