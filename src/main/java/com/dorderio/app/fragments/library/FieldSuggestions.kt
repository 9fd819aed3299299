/*
 * Handles a tap on a field. In a placeholder context it shows the value. When the value is missing
 * and the field is editable, it opens a list dialog of suggestions. Otherwise it posts the value
 * straight away, either as a text change or as a brand kit element selection.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.model.BrandKitTextItem
import com.dorderio.app.model.Event
import com.dorderio.core.util.createListDialogFragment
import com.dorderio.core.util.showDialog

internal suspend fun <T : BrandKitItem> BrandKitElementsWithPlaceholders<T>.FieldsViewHolder.fieldSuggestions(
    fragment: BrandKitElementsWithPlaceholders<T>,
    field: BrandKitField,
    view: View
) {
    val placeholders = loadPlaceholders()

    fragment.markElementUsed(field.key())

    val context = fragment.brandKitContext

    val value = field.valueFrom(placeholders)
    // Only a non-empty value outside a placeholder context skips this branch; a null or empty
    // value outside that context does nothing unless the field is editable.
    if (value.isNullOrEmpty() || context.isPlaceholderContext()) {
        if (context.isPlaceholderContext()) {
            showValue(view as ViewGroup, field, value)
        } else if (field.isEditable) {
            // Placeholders are loaded again before offering the suggestions
            val placeholders = loadPlaceholders()
            // Suggestions are the non-empty values of the sub-fields; for example, sub-fields that
            // resolve to "A", "" and null give just ["A"].
            val suggestions = field.subFields.mapNotNull { it.valueFrom(placeholders)?.takeIf { it.isNotEmpty() } as CharSequence? }.toMutableList()
            val selected = field.valueFrom(placeholders)

            // The field's own value goes first whenever it is not null, even if it is empty, so
            // the list above can begin with an empty entry.
            if (selected != null)
                suggestions.add(0, selected)

            // The same list is handed to FieldValueSelected, so a dialog position indexes straight
            // into it.
            showDialog(createListDialogFragment(fragment, field.title, suggestions, FieldValueSelected(fragment, suggestions, field)))
        }
    } else {
        // textOnly picks between a plain text event and a selection event that carries the field
        // key and the brand kit context.
        if (fragment.textOnly)
            Event("cmdTextChanged", value, target = true).post()
        else
            Event("cmdBrandKitElementSelected", null, 0, field.key(), BrandKitTextItem.fromText(value), context).post()
    }
}
