/*
 * Runs when adding a brand-kit font finishes, and refreshes the picker's list only when the add
 * returned a font.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.BrandKitFont

internal class FontPickerAddFontCallback(private val picker: FontPicker) : (BrandKitFont?) -> Unit {
    override fun invoke(font: BrandKitFont?) {
        if (font != null && picker.chosenFamilyName == null)
            // Skipped while a family is chosen, so the cache reload does not replace that
            // selection.
            picker.reloadFromCache()
        // Hidden in every case, including a null result.
        picker.flProgress?.visibility = View.GONE
    }
}
