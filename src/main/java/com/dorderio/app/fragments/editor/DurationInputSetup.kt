package com.dorderio.app.fragments.editor

import android.widget.EditText
import com.dorderio.core.util.setTextFormatter

/**
 * Sets up the duration dialog's edit text to format its input with [DurationTextConverter].
 */
internal fun setupDurationInput(it: EditText) {
    // Every edit to the field passes through this converter.
    it.setTextFormatter(DurationTextConverter)
}
