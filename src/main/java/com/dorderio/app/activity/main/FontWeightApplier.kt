/*
 * Copies only the font weight of a FontSpec into an element's text settings. Elements whose text
 * settings are null are skipped.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.FontSpec

internal class FontWeightApplier(
        private val fs: FontSpec
) : (EditorElement) -> Unit {
    override fun invoke(settings: EditorElement) {
        settings.textSettings?.apply {
            fontWeight = fs.weight
        }
    }
}
