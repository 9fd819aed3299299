/*
 * Handles clicks on one palette row by holding every value that onPaletteClicked needs and passing
 * them, along with the clicked view, to it. The shared Ref.BooleanRef lets that handler record a
 * change that its creator can read afterward, which a captured plain Boolean could not do.
 */
package com.dorderio.app.fragments.library

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.widget.EditTextWithOnBack
import kotlin.jvm.internal.Ref

class PaletteViewClickListener(
    val changed: Ref.BooleanRef,
    val placeholders: BrandKitElementsWithPlaceholders<*>,
    val container: ViewGroup,
    val palette: BrandKitPalette,
    val nameField: EditTextWithOnBack,
    val labelView: TextView,
    val checkView: ImageView,
    val holder: BrandKitElementsWithPlaceholders<*>.PalettesViewHolder,
    val name: String,
    val context: BrandKitContext,
) : View.OnClickListener {
    override fun onClick(it: View) = BrandKitElementsWithPlaceholders.onPaletteClicked(
        changed,
        placeholders,
        container,
        palette,
        nameField,
        labelView,
        checkView,
        holder,
        name,
        context,
        it
    )
}
