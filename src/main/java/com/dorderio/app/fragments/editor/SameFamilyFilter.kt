/*
 * Accepts a family when its name equals either the previously selected family name or the picker's
 * current family name.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.FontFamily

internal class SameFamilyFilter(private val previouslySelectedFontFamilyName: String?, private val picker: FontPicker) : (FontFamily) -> Boolean {
    override fun invoke(it: FontFamily): Boolean = it.name == previouslySelectedFontFamilyName || it.name == picker.currentFamilyName
}
