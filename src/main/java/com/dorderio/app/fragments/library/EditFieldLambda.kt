/*
 * Wraps a holder, a group and a field into a no-argument callback that asks the holder to edit
 * that field inside that group.
 */
package com.dorderio.app.fragments.library

import android.view.ViewGroup
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.BrandKitItem

internal class EditFieldLambda<T : BrandKitItem>(
    private val holder: BrandKitElementsWithPlaceholders<T>.FieldsViewHolder,
    private val group: ViewGroup,
    private val field: BrandKitField
) : () -> Unit {
    override fun invoke() {
        holder.editField(group, field)
    }
}
