package com.dorderio.core.base

import java.text.NumberFormat

/** The plural [id] for [quantity], formatted with the quantity first and then [args]. */
fun getQuantityString(id: Int, quantity: Int, vararg args: Any?): String =
    appContext.resources.getQuantityString(id, quantity, quantity, *args)

/** [n] as a whole number of the user's locale. */
fun intToString(n: Int): String = NumberFormat.getIntegerInstance(currentLocale).format(n)
