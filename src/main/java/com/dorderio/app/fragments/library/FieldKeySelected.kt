/*
 * Handles a chosen field key by loading placeholders, marking the key as used on the fragment, and
 * then showing the field's resolved value.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.BrandKitItem

internal suspend fun <T : BrandKitItem> BrandKitElementsWithPlaceholders<T>.FieldsViewHolder.fieldKeySelected(
    fragment: BrandKitElementsWithPlaceholders<T>,
    key: String?,
    view: View,
    field: BrandKitField
) {
    val placeholders = loadPlaceholders()

    fragment.markElementUsed(key)

    // The view must be a ViewGroup, or the cast throws; the shown value is the field's value
    // looked up in the placeholders just loaded.
    showValue(view as ViewGroup, field, field.valueFrom(placeholders))
}
