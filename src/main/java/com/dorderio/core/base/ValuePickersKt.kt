package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import android.view.View
import java.text.DecimalFormat

/** The activity this context belongs to (see [findActivity]), or null. */
val Context.activity: Activity?
    get() = findActivity()

/** Hides the keyboard that [view] types into. */
fun Activity.hideSoftKeyboard(view: View) = view.hideKeyboard()

/** [value] rounded to a whole number, without grouping: 1920.4 as "1920". */
fun formatWhole(value: Number): String = DecimalFormat("0", decimalFormatSymbols()).format(value.toDouble())
