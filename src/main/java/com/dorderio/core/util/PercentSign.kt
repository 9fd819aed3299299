package com.dorderio.core.util

import java.text.DecimalFormatSymbols
import java.util.Locale

/** The percent sign of [locale]. */
fun percentSign(locale: Locale): String = DecimalFormatSymbols.getInstance(locale).percent.toString()
