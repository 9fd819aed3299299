package com.dorderio.app.text

/** Checks on user-entered text. */
object TextChecks {
    /** The text holds something other than whitespace. */
    @JvmStatic fun hasText(text: CharSequence?): Boolean = !text.isNullOrBlank()
}
