package com.dorderio.core.util

import java.util.Locale

/** An enum name as plain words: "MORE_OPTIONS" gives "more options". */
fun normalizeName(name: String): String = name.toWords()

/** Text as a label, its first letter upper case: "more options" gives "More options". */
fun toLabel(text: String): String = text.replaceFirstChar { it.titlecase(Locale.getDefault()) }

@JvmName("toLabelOf")
fun String.toLabel(): String = toLabel(this)
