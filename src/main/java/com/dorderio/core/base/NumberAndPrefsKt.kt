package com.dorderio.core.base

import android.content.SharedPreferences
import java.text.NumberFormat

/** The decimal symbols of the app's locale. */
val decimalFormatSymbols: java.text.DecimalFormatSymbols
    get() = decimalFormatSymbols()

/** The number in the locale's short integer form ("1,000"). */
fun Int.narrowed(): String = NumberFormat.getIntegerInstance(currentLocale).format(this)

fun SharedPreferences.setBoolean(key: String, value: Boolean) = setBoolean(this, key, value)
