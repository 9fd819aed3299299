package com.dorderio.core.util

import android.content.DialogInterface
import com.dorderio.pdf.R

/** Ignore: a negative button that only closes the alert, unless [onClick] does more. */
fun AlertBuilder<*>.ignoreButton(onClick: ((DialogInterface) -> Unit)? = null) = negativeButton(R.string.ignore, onClick)

/** Close: a negative button that only closes the alert, unless [onClick] does more. */
fun AlertBuilder<*>.closeButton(onClick: ((DialogInterface) -> Unit)? = null) = negativeButton(R.string.close, onClick)

/** Tells that something went wrong; its contact support button runs [retryCallback] (e.g. writes to support about it). */
fun android.content.Context.showAlert(retryCallback: () -> Unit) =
    alertCompat(R.string.something_went_wrong) {
        neutralButton(R.string.contact_support) { retryCallback() }
        okButton()
    }.showSafely()
