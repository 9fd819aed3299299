package com.dorderio.app.activity.main

import common.design.app.model.EditorElement
import common.design.app.model.FontSettings

internal class FontSettingsApplier(
        private val fs: FontSettings
) : (EditorElement) -> Unit {
    /**
     * Sets both family and weight. Elements with null textSettings are left untouched.
     */
    override fun invoke(settings: EditorElement) {
        settings.textSettings?.apply {
            fontFamily = fs.family
            fontWeight = fs.weight
        }
    }
}
