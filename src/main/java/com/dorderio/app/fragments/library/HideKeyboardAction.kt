/*
 * Hides the soft keyboard for the name field, but only while the fragment has an activity.
 */
package com.dorderio.app.fragments.library

import com.dorderio.core.base.hideKeyboard
import com.dorderio.app.widget.EditTextWithOnBack

class HideKeyboardAction(private val placeholders: BrandKitElementsWithPlaceholders<*>, private val etName: EditTextWithOnBack) : () -> Unit {
    override fun invoke() {
        placeholders.activity?.let { etName.hideKeyboard() }
    }
}
