/*
 * Handles a click on a font row: it reads the family at that position, then either expands it in
 * the list or opens the font-source menu anchored on the row.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.FontFamily
import com.dorderio.app.utilities.isCompanyFlow

internal class FontPickerItemClick(
    private val picker: FontPicker,
    private val holder: FontPicker.ViewHolder
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val family = picker.items[position]
        val otherContext = picker.isFromOtherContextOf(family)
        // Expands unless the row is the missing-font entry, or the family is from another context
        // while in company flow.
        if (family != picker.missingFont && (!otherContext || !isCompanyFlow)) {
            if (family != picker.missingFont)
                picker.expandFamily(position, family)
            else if (family is FontFamily)
                picker.onClickFontMissingFromAssets(family, true, false)
            else if (otherContext)
                picker.onClickFontMissingFromAssets(FontFamily.create(family.familyName), true, true)
            else
                picker.expandFamily(position, family)
        } else {
            picker.openFontSources(holder.itemView, position)
        }
    }
}
