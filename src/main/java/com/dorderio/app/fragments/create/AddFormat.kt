/*
 * A dialog screen that hands the format form to FormatCreator. It supplies the activity, itself as
 * the fragment, and each input of the dialog_custom_format layout. It passes restored state on to
 * setup and saves through both of its parents. CustomFormat uses the same layout but gives no name
 * field.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.dorderio.app.activity.main.FormatCreator
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.pdf.R
import com.google.android.material.button.MaterialButtonToggleGroup

/**
 * The dialog that adds a format of the user's own (DialogScreen.ADD_FORMAT): a name, a width and a
 * height in a unit, kept with the user's formats (FormatCreator).
 */
class AddFormat : DialogScreenFragment(), FormatCreator {
    override val layoutResId = R.layout.dialog_custom_format
    override val titleResId = R.string.dialog_title_add_format
    override val screenName = "Add Format"

    override val contextActivity: ComponentActivity? get() = activity
    override val fragment: Fragment get() = this

    /**
     * Each lookup runs again on every read through view, so it yields null before the view is made
     * and after it is destroyed.
     */
    override val rEtWidth: EditText? get() = view?.findViewById(R.id.etWidth)
    override val rEtHeight: EditText? get() = view?.findViewById(R.id.etHeight)
    override val rEtName: EditText? get() = view?.findViewById(R.id.etName)
    override val rEtStandardSize: EditText? get() = view?.findViewById(R.id.etStandardSize)
    override val rRgUnit: MaterialButtonToggleGroup? get() = view?.findViewById(R.id.rgUnit)
    override val rBCreate: View? get() = view?.findViewById(R.id.bCreate)

    /**
     * setup gets the saved bundle, which is null on a first showing.
     */
    override fun restoreState(savedInstanceState: Bundle?) = setup(savedInstanceState)

    /**
     * Both supertypes declare this method, so Kotlin requires the override and the qualified super
     * calls to reach each one.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super<DialogScreenFragment>.onSaveInstanceState(outState)
        super<FormatCreator>.onSaveInstanceState(outState)
    }
}
