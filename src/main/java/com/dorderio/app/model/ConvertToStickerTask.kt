/*
 * Loads the typeface named by the element's text font settings, then hands it to a
 * TypefaceCallback that turns the element into a sticker.
 */
package com.dorderio.app.model

import android.content.Context

import com.dorderio.app.utilities.Fonts

import java.lang.ref.WeakReference

/**
 * Converts a text [EditorElement] to a sticker once its typeface is loaded.
 */
internal class ConvertToStickerTask(
    private val caller: Context,
    private val element: EditorElement,
    private val staticTarget: StickerElements.StaticTarget?,
    private val callback: (selectedColor: Int, originalColor: Int, copyingStyle: Boolean) -> Unit
) {
    fun run() {
        val weakRef = WeakReference(caller)

        // Both reads assert that textSettings is non-null, so a non-text element throws here
        // before any loading starts.
        Fonts.loadTypeface(
            caller,
            element.textSettings!!.fontSettings.fontFamily,
            element.textSettings!!.fontSettings.style,
            TypefaceCallback(weakRef, staticTarget, element, caller, callback)
        )
    }
}
