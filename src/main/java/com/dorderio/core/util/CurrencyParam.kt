package com.dorderio.core.util

import java.util.Locale

/** The currency code as the payment service takes it: lower case ("usd"). */
fun String.currencyParam(): String = lowercase(Locale.ROOT)
