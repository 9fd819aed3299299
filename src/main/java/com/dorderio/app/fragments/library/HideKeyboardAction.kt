package com.dorderio.app.fragments.library

import com.dorderio.app.utilities.hideKeyboard
import com.dorderio.app.widget.EditTextWithOnBack

class HideKeyboardAction(private val placeholders: BrandKitElementsWithPlaceholders, private val etName: EditTextWithOnBack) : () -> Unit {
    override fun invoke() {
        placeholders.activity?.hideKeyboard(etName)
    }
}
