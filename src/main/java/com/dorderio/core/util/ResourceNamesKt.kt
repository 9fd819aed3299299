@file:JvmName("ResourceNamesKt")

package com.dorderio.core.util

import com.dorderio.core.base.appContext
import com.dorderio.core.base.resolveString
import java.util.Locale

/** A constant's name as a resource name: "IMPORT_PDF" -> "import_pdf". */
fun toResourceName(name: String): String = name.lowercase(Locale.ROOT)

/** The text of the string resource named [name] (e.g. "real_estate"); the name itself when there is none. */
fun resolveText(name: String): String = name.resolveString("string")

/** The text of the string resource [resId]; null for no resource (0) or one that doesn't exist. */
fun stringOrNull(resId: Int): String? =
    resId.takeIf { it != 0 }?.let { runCatching { appContext.getString(it) }.getOrNull() }
