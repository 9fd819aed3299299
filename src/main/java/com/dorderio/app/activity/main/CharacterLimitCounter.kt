/*
 * Runs on each text change of a field: non-empty text clears any error on the layout, then the
 * counter's maximum and visibility are set from the limit and the field's tag, and a null layout
 * skips all of this.
 */
package com.dorderio.app.activity.main

import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

class CharacterLimitCounter(private val til: TextInputLayout?, private val editText: EditText, private val limit: Int) : (CharSequence, Int, Int, Int) -> Unit {
    override fun invoke(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.isNotEmpty()) {
            if (til != null && til.error != null) {
                til.error = null
                til.isErrorEnabled = false
            } else if (til != null && til.isErrorEnabled) {
                til.error = null
                til.isErrorEnabled = false
            }
        }

        // A tag makes the maximum 0; for example, limit 40 with no tag gives 40.
        til?.counterMaxLength = if (editText.tag == null) limit else 0
        // The counter only shows once the limit is reached and the field has no tag
        val doShowCounter = !(s.length < limit || editText.tag != null)
        til?.isCounterEnabled = doShowCounter
    }
}
