package com.dorderio.app.utilities

import androidx.fragment.app.Fragment

/** Shows the error toast over [fragment]'s screen. */
fun showErrorToast(fragment: Fragment) = fragment.context.showErrorToast()
