package com.dorderio.app.utilities

import androidx.fragment.app.Fragment
import com.dorderio.core.util.toast
import com.dorderio.pdf.R

/** Tells the user that a request failed. */
fun Fragment.toastError() = toast(R.string.something_went_wrong)

fun android.content.Context.toastError() = toast(R.string.something_went_wrong)
