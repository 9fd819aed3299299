package com.dorderio.app.utilities

/** The text with each URL in it hidden (see [hideUrl]), for the log. */
fun String.describeForLog(): String = replace(Regex("https?://\\S+")) { it.value.hideUrl }
