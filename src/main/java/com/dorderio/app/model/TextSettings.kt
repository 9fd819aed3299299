package com.dorderio.app.model

import com.dorderio.app.utilities.isItalic
import com.dorderio.app.utilities.styleToWeight

/** How a text is set: its font ([fontSettings]) and its size in points. */
class TextSettings(var fontSettings: FontSpec, var size: Float) {
    /** The family, keeping the style. */
    var fontFamily: FontFamily
        get() = fontSettings.fontFamily
        set(value) {
            fontSettings = FontSpec(value, fontSettings.style, fontSettings.isFallback, false)
        }

    /** The weight (400 regular, 700 bold), keeping the slant. */
    var fontWeight: Int
        get() = fontSettings.style.styleToWeight()
        set(value) {
            fontSettings.style = styleName(value, italic)
        }

    var italic: Boolean
        get() = fontSettings.style.isItalic()
        set(value) {
            fontSettings.style = styleName(fontWeight, value)
        }

    var bold: Boolean
        get() = fontSettings.isBold
        set(value) {
            fontWeight = if (value) 700 else 400
        }

    /** The slant as the editor names it: "italic" or "normal". */
    var fontStyle: String
        get() = if (italic) "italic" else "normal"
        set(value) {
            italic = value == "italic"
        }

    /** Its size and font under the names the brand kit's texts use. */
    val fontSize: Float get() = size
    val font: FontSpec get() = fontSettings

    /** The spacing of its words, lines and letters (0 as the font sets them), and whether it is underlined. */
    var wordSpacing = 0f
    var lineSpacing = 0f
    var letterSpacing = 0f
    var underline = false
}
