/*
 * Copies both the family and the weight from a FontSpec into an element's text settings. It does
 * nothing when the element has no text settings.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.FontSpec

internal class FontSettingsApplier(
        private val fs: FontSpec
) : (EditorElement) -> Unit {
    override fun invoke(settings: EditorElement) {
        settings.textSettings?.apply {
            fontFamily = fs.family
            fontWeight = fs.weight
        }
    }
}
