package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.model.BrandKitFont

private class FontPickerAddFontCallback(private val picker: FontPicker) : (BrandKitFont?) -> Unit {
    override fun invoke(font: BrandKitFont?) {
        // Refresh only for an added font while no family is open.
        if (font != null && picker.chosenFamilyName == null)
            picker.refreshItems()
        // Hidden even when the font is null.
        picker.progressView?.visibility = View.GONE
    }
}
