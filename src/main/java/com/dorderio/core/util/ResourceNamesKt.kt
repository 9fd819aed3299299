@file:JvmName("ResourceNamesKt")

package com.dorderio.core.util

import java.util.Locale

/** A constant's name as a resource name: "IMPORT_PDF" -> "import_pdf". */
fun toResourceName(name: String): String = name.lowercase(Locale.ROOT)
