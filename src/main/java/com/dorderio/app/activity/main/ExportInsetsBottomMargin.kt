/*
 * Inset listener that sets a negative bottom margin equal to the top and bottom system-window
 * insets combined.
 */
package com.dorderio.app.activity.main

import android.view.View
import android.view.ViewGroup

import androidx.core.view.WindowInsetsCompat

object ExportInsetsBottomMargin : (View, WindowInsetsCompat) -> Unit {
    /**
     * The layout params must be MarginLayoutParams or the cast throws; for example, a top of 24
     * and a bottom of 48 give -72.
     */
    override fun invoke(v: View, insets: WindowInsetsCompat) {
        (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = -insets.systemWindowInsetTop - insets.systemWindowInsetBottom
    }
}
