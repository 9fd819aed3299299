/*
 * Opens the restricted picker for an element that has image options, passing the options and a
 * content type, and returns whether the screen was opened.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.RestrictedContentType
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.core.util.setArg
import com.dorderio.core.util.setArgs

class ShowRestrictedPicker(
    private val element: EditorElement,
    private val activity: DesignEditorActivity
) : () -> Boolean {
    override fun invoke(): Boolean {
        var shown = false

        // Null or empty options skip the picker, so the result stays false.
        element.imageOptions()?.takeIf { it.isNotEmpty() }?.let { imageOptions ->
            val fragment = Screen.RESTRICTED_PICKER.create()
            fragment.setArgs("argOptions" to imageOptions.toTypedArray())
            fragment.setArg(
                when (element.type) {
                    ElementType.background -> RestrictedContentType.background
                    ElementType.logo -> RestrictedContentType.logo
                    ElementType.icon -> RestrictedContentType.icon
                    else -> RestrictedContentType.image
                }.ordinal
            )
            activity.openScreen(fragment)

            shown = true
        }

        return shown
    }
}
