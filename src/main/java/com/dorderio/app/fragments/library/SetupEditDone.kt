/*
 * Closes the palette name editor. It hides the keyboard for the name field, then calls the shared
 * setEditMode helper with false, passing the mutable editMode flag together with the name, menu
 * and setup views it switches between.
 */
package com.dorderio.app.fragments.library

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorderio.app.model.BrandKitItem
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.core.base.hideKeyboard

import kotlin.jvm.internal.Ref

/**
 * Метод сворачивает блок с полем для редактирования имени палитры
 */
class SetupEditDone<T : BrandKitItem>(
    private val placeholders: BrandKitElementsWithPlaceholders<T>,
    private val etName: EditTextWithOnBack,
    private val editMode: Ref.BooleanRef,
    private val tvName: TextView,
    private val bMore: ImageView,
    private val setup: ViewGroup
) : () -> Unit
{
    override fun invoke() {
        // Close
        placeholders.hideKeyboard(etName)
        // Passing false switches the given views out of edit mode.
        BrandKitElementsWithPlaceholders.setEditMode(editMode, etName, tvName, bMore, setup, placeholders, false)
    }
}
