package com.dorderio.core.util

import android.util.Patterns

/** The text when it is an email address someone can be written to, else null. */
val String?.recipientIfEmail: String?
    get() = this?.trim()?.takeIf { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
