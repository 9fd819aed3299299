/*
 * Deferred action that shows the keyboard for a layer's edit text and selects all of it when it
 * still holds the default prompt, so typing replaces the prompt.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.utilities.showKeyboard
import com.dorderio.core.base.getString
import com.dorderio.pdf.R

class EditTextRunnable(
    private val position: Int?,
    private val holder: Layers.ViewHolder,
    private val layers: Layers
) : () -> Unit {

    override fun invoke() {
        with(holder) {
            val activeNow = bindingPosition

            // A null position, or a holder rebound to another item, makes the action stale.
            if (position == null || position != activeNow) return

            layers.activity?.showKeyboard(editText)

            if (editText.text.toString() == getString(R.string.double_tap_on_text_to_edit))
                editText.setSelection(0, editText.text.length)
        }
    }
}
