package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/** An action that needs an open design was asked for while none is open: the user is told so. */
fun Context.showProjectRequired() = toast(this, R.string.open_a_design_first)
