package com.dorderio.core.util

import android.widget.TextView

/** The characters a number field drops: all but digits. */
fun numberInputFilter(): Regex = Regex("[^0-9]")

/** The field's text, or null when it is blank. */
fun TextView.textOrNull(): String? = text?.toString()?.takeIf { it.isNotBlank() }
