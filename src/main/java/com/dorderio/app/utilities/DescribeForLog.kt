package com.dorderio.app.utilities

/** The text with each URL in it hidden (see [hideUrl]), for the log. */
/** The error as support reads it: its kind and message, with those of its cause. */
fun describeError(t: Throwable): String = listOfNotNull(t, t.cause).joinToString(" / ") { "${it.javaClass.simpleName}: ${it.message}" }

fun String.describeForLog(): String = replace(Regex("https?://\\S+")) { it.value.hideUrl }
