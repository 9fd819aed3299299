package com.dorderio.app.activity.main

import common.design.app.model.EditorElement
import common.design.app.model.FontSettings

internal class FontWeightApplier(
        private val fs: FontSettings
) : (EditorElement) -> Unit {
    /**
     * Changes only the weight and keeps the family. Skips elements with null textSettings.
     */
    override fun invoke(settings: EditorElement) {
        settings.textSettings?.apply {
            fontWeight = fs.weight
        }
    }
}
