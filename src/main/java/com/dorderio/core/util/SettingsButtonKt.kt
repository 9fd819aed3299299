package com.dorderio.core.util

import com.dorderio.core.R
import android.content.DialogInterface

/** The neutral "Settings" button of a dialog. */
fun AlertBuilder<*>.neutralButton(onClick: ((DialogInterface) -> Unit)? = null) = neutralButton(R.string.settings, onClick)
