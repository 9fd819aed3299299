package com.dorderio.app.activity.main

import common.design.app.model.EditorElement
import common.design.app.model.FontSettings

internal class FontFamilyApplier(
        private val fs: FontSettings
) : (EditorElement) -> Unit {
    /**
     * Changes only the family and keeps the weight. Skips elements with null textSettings.
     */
    override fun invoke(settings: EditorElement) {
        settings.textSettings?.apply {
            fontFamily = fs.family
        }
    }
}
