package com.dorderio.app.utilities

import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import com.dorderio.core.util.autoTextSanitizerEnabled

/**
 * Makes the field take the part of an address: no suggestions or capitals, and, while its
 * autoTextSanitizerEnabled is on, what is typed or set becomes lower case with only letters, digits,
 * hyphens and dots kept.
 */
fun EditText.setupUrlInput() {
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    filters = filters + InputFilter { source, start, end, dest, dstart, dend ->
        if (!autoTextSanitizerEnabled)
            return@InputFilter null
        UtilsInputFilter().filter(source, start, end, dest, dstart, dend)
    }
}
