/*
 * Inset listener that makes a view taller by the bottom system-window inset and pads its content
 * by the same amount.
 */
package com.dorderio.app.activity.main

import android.view.View

import androidx.core.view.WindowInsetsCompat

import com.dorderio.core.util.setBottomPadding

class ExportBottomInsetHeight(private val initialHeight: Int) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(view: View, insets: WindowInsetsCompat) = applyHeightWithBottomInset(view, insets)

    fun applyHeightWithBottomInset(view: View, insets: WindowInsetsCompat) {
        // The height starts from the fixed initialHeight, not the current height, so repeated
        // inset passes don't add up; for example, 56 + 48 gives 104.
        view.layoutParams.height = initialHeight + insets.systemWindowInsetBottom
        view.setBottomPadding(insets.systemWindowInsetBottom)
    }
}
