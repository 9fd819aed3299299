package com.dorderio.core.util

import android.widget.TextView
import androidx.annotation.StringRes
import com.dorderio.core.base.stringFromId
import com.google.android.material.textfield.TextInputLayout

/**
 * @return `true` iff the field was previously in an error state
 */
fun TextView.clearError(): Boolean {
    // TextInputLayout puts the EditText inside an inner frame, so the layout is the grandparent,
    // not the parent.
    val textInputLayout = parent?.parent as? TextInputLayout

    return if (textInputLayout != null) {
        // An enabled error with a null message still counts as an error state, so it is disabled
        // too.
        val hasError = textInputLayout.error != null || textInputLayout.isErrorEnabled
        if (hasError) {
            textInputLayout.error = null
            textInputLayout.isErrorEnabled = false
        }

        hasError
    } else {
        // Without a TextInputLayout, the TextView's own error is used. Returns false when it had
        // none.
        error ?: return false
        this.error = null
        true
    }
}

/**
 * @return `true` iff the error message was changed to [text]
 */
fun TextView.setErrorText(text: String, requestFocus: Boolean = true): Boolean {
    val textInputLayout = parent?.parent as? TextInputLayout

    return if (textInputLayout != null) {
        val hasError = textInputLayout.error.toString() != text
        if (hasError) {
            textInputLayout.error = text
            textInputLayout.isErrorEnabled = true
        }

        // Focus is requested even when the message was already the same.
        if (requestFocus)
            textInputLayout.requestFocus()

        hasError
    } else {
        val hasError = error?.toString() != text
        if (hasError)
            error = text

        if (requestFocus)
            this.requestFocus()

        hasError
    }
}

/**
 * @return `true` iff the error message was changed to the string [textId]
 */
fun TextView.setErrorById(@StringRes textId: Int, requestFocus: Boolean = true): Boolean =
    setErrorText(stringFromId(textId), requestFocus)
