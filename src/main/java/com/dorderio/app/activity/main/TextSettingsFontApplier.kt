/*
 * Callback that copies a font spec's style, mapped through fontStyleFor, and its bold flag onto an
 * element's text settings.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.FontSpec
import com.dorderio.app.utilities.fontStyleFor

class TextSettingsFontApplier(private val fs: FontSpec) : (EditorElement) -> Unit {

    override fun invoke(element: EditorElement) {
        applyTextSettingsFromEvent(element)
    }

    private fun applyTextSettingsFromEvent(element: EditorElement) {
        // Elements without text settings are left unchanged.
        element.textSettings?.fontStyle = fontStyleFor(fs.style)

        element.textSettings?.bold = fs.isBold
    }

}
