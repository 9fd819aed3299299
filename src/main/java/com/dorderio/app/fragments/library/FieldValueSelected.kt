/*
 * Acts as the click callback for the suggestions dialog: it turns a chosen position into either a
 * text change event or a brand kit element selection for the field.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.BrandKitTextItem
import com.dorderio.app.model.Event

internal class FieldValueSelected<T : BrandKitItem>(
    private val placeholders: BrandKitElementsWithPlaceholders<T>,
    private val values: List<CharSequence>,
    private val field: BrandKitField
) : (Int) -> Unit {

    /**
     * The position must be in 0 until values.size, or the lookup throws; each chosen entry is
     * converted to a String before it is posted.
     */
    override fun invoke(position: Int) {
        if (placeholders.textOnly)
            Event("cmdTextChanged", values[position].toString(), target = true).post()
        else
            Event("cmdBrandKitElementSelected", null, 0, field.key(), BrandKitTextItem.fromText(values[position].toString()), placeholders.brandKitContext).post()
    }
}
