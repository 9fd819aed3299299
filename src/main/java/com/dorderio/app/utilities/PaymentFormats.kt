package com.dorderio.app.utilities

import java.text.NumberFormat
import java.util.Currency

/** Formats amounts in the currency of that ISO code, in the user's locale. */
fun currencyFormat(currencyCode: String): NumberFormat =
    NumberFormat.getCurrencyInstance(getLocale()).apply { currency = Currency.getInstance(currencyCode.uppercase()) }

/** The amount in US dollars ("$1,250.00"). */
fun formatUsd(amount: Double): String = currencyFormat("USD").format(amount)

/** The text of a failure, for the user and the support request. */
fun errorString(e: Throwable): String = e.localizedMessage ?: e.javaClass.simpleName

/** The text with the payment service's keys and client secrets masked. */
fun sanitized(text: String): String = text.replace(Regex("\\b(pk|sk|rk|pi|seti|src|tok)_[A-Za-z0-9_]+"), "$1_***")

/** Formats amounts in the currency of that ISO code; plain numbers when the currency is not known. */
fun currencyFormatter(currencyCode: String?): NumberFormat =
    currencyCode?.let(::currencyFormat) ?: NumberFormat.getNumberInstance(getLocale())
