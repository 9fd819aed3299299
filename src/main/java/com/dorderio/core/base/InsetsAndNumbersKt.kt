package com.dorderio.core.base

import android.view.View
import androidx.core.view.ViewCompat
import java.text.NumberFormat

/** The system bars take more room on the view's right than on its left (a landscape navigation bar). */
fun View.isSystemInsetRight(): Boolean =
    ViewCompat.getRootWindowInsets(this)?.let { it.systemWindowInsetRight > it.systemWindowInsetLeft } ?: false

/** A number written in the user's locale's digits; other text as it is. */
val String.localized: String
    get() = toLongOrNull()?.let { NumberFormat.getInstance().format(it) } ?: this
