/*
 * A back-key listener for the custom edit text that ignores the entered text.
 */
package com.dorderio.app.fragments

import com.dorderio.app.widget.EditTextWithOnBack

/**
 * Clears the field's focus.
 */
internal class OnBackClearFocus : EditTextWithOnBack.OnBackListener {
    override fun onBack(ctrl: EditTextWithOnBack, text: String) {
        ctrl.clearFocus()
    }
}
