package com.dorderio.core.util

/** What sets two spellings of a font name apart ("Open Sans", "Open_Sans", "OpenSans"): spaces, underscores and dashes. */
val cleanupRegex = Regex("[\\s_-]")
