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
}
