package com.dorderio.core.util

import android.content.DialogInterface
import com.dorderio.pdf.R

/** Ignore: a negative button that only closes the alert, unless [onClick] does more. */
fun AlertBuilder<*>.ignoreButton(onClick: ((DialogInterface) -> Unit)? = null) = negativeButton(R.string.ignore, onClick)

/** Close: a negative button that only closes the alert, unless [onClick] does more. */
fun AlertBuilder<*>.closeButton(onClick: ((DialogInterface) -> Unit)? = null) = negativeButton(R.string.close, onClick)
