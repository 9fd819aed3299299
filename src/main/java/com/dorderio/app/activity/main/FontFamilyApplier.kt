/*
 * Copies only the font family from a FontSpec into an element's text settings. Elements without
 * text settings are left untouched.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.FontSpec

internal class FontFamilyApplier(
        private val fs: FontSpec
) : (EditorElement) -> Unit {
    override fun invoke(settings: EditorElement) {
        settings.textSettings?.apply {
            fontFamily = fs.family
        }
    }
}
