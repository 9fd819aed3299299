/*
 * Handler that takes an Editable and clears the error on the held comment EditText, ignoring the
 * Editable itself.
 */
package com.dorderio.app.utilities

import android.text.Editable
import android.widget.EditText
import com.dorderio.core.util.clearError

private class FeedbackClearCommentError(private val etComment: EditText) : (Editable) -> Unit {
    override fun invoke(editable: Editable) {
        etComment.clearError()
    }
}
