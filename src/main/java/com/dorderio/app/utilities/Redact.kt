package com.dorderio.app.utilities

/** [text] with its e-mail addresses and its long tokens (keys, hashes) masked, fit for an error report. */
fun redact(text: String): String =
    text.replace(Regex("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"), "<email>").replace(Regex("\\b[A-Za-z0-9_-]{32,}\\b"), "<token>")
