package com.dorderio.core.util

import java.util.Locale

/** This HTML text as styled text. */
fun String.fromHtml(): android.text.Spanned = fromHtml(this)

/** The enum constant name this key stands for ("personal" → "PERSONAL", the reverse of [toKey]); null for a blank key. */
fun String.toEnumNameOrNull(): String? = trim().takeIf { it.isNotEmpty() }?.uppercase(Locale.ROOT)
