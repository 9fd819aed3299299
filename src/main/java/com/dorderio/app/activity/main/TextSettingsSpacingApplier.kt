/*
 * Callback that copies the spec's bold flag onto an element's text settings, skipping elements
 * whose text settings are null.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.FontSpec

class TextSettingsSpacingApplier(private val fs: FontSpec) : (EditorElement) -> Unit {

    override fun invoke(element: EditorElement) {
        applyTextSettingsSpacing(element)
    }

    private fun applyTextSettingsSpacing(element: EditorElement) {
        element.textSettings?.bold = fs.isBold
    }
}
