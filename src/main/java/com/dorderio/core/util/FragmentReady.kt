package com.dorderio.core.util

import androidx.fragment.app.Fragment

/** The fragment is added, has its view and its activity is not finishing. */
fun Fragment.isReady() = isAdded && view != null && activity?.isFinishing == false
