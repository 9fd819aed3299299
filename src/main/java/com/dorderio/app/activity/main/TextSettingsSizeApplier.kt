/*
 * Callback that sets an element's text-settings font style from the spec's style via fontStyleFor;
 * nothing else from the spec is applied.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.FontSpec
import com.dorderio.app.utilities.fontStyleFor

class TextSettingsSizeApplier(private val fs: FontSpec) : (EditorElement) -> Unit {
    override fun invoke(element: EditorElement) {
        applyTextSettingsSize(element)
    }

    private fun applyTextSettingsSize(element: EditorElement) {
        element.textSettings?.fontStyle = fontStyleFor(fs.style)
    }

}
