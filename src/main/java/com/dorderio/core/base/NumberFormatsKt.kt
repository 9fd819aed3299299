package com.dorderio.core.base

import java.text.DecimalFormat

/** [value] with up to two decimals and no trailing zeros, e.g. 1920.0 as "1920", 12.5 as "12.5". */
fun formatDecimal(value: Number): String = DecimalFormat("0.##", decimalFormatSymbols()).format(value.toDouble())

/** [value] as digits, e.g. "1920". */
fun formatInteger(value: Int): String = value.toString()

/** This number as the app shows it (see [formatInteger]). */
fun Int.toDisplayString(): String = formatInteger(this)
