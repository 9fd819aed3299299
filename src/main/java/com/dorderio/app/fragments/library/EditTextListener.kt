/*
 * Ends an inline edit when back is pressed in the edit field, passing the shared committed flag,
 * the views and the owning placeholders object to finishEditing with false as its last argument.
 */
package com.dorderio.app.fragments.library

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.widget.EditTextWithOnBack
import kotlin.jvm.internal.Ref

class EditTextListener(
    val committed: Ref.BooleanRef,
    val editText: EditTextWithOnBack,
    val label: TextView,
    val imageView: ImageView,
    val container: ViewGroup,
    val placeholders: BrandKitElementsWithPlaceholders<*>
) : EditTextWithOnBack.OnBackListener {
    override fun onBack(ctrl: EditTextWithOnBack, text: String) {
        BrandKitElementsWithPlaceholders.finishEditing(committed, editText, label, imageView, container, placeholders, false)
    }
}
