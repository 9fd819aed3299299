package com.dorderio.app.utilities

import androidx.fragment.app.Fragment

/** Tells the user that a request failed. */
fun Fragment.handleError() = toastError()
