/*
 * Inset listener that sets a view's start padding to a fixed base plus the start-side
 * system-window inset, using the right side in right-to-left layouts.
 */
package com.dorderio.app.activity.main

import android.view.View

import androidx.core.view.WindowInsetsCompat

import com.dorderio.core.base.isRtl
import com.dorderio.core.util.setLeftPadding
import com.dorderio.core.util.setRightPadding

class ExportStartInsetPadding(private val initialHorizontalPadding: Int) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(view: View, insets: WindowInsetsCompat) = applyHorizontalPaddingWithInsets(view, insets)

    /**
     * Each call recomputes from initialHorizontalPadding, so repeated passes don't add up; for
     * example, a base of 16 with a left inset of 24 gives a left padding of 40 in left-to-right.
     */
    fun applyHorizontalPaddingWithInsets(view: View, insets: WindowInsetsCompat) {
        if (isRtl())
            view.setRightPadding(initialHorizontalPadding + insets.systemWindowInsetRight)
        else
            view.setLeftPadding(initialHorizontalPadding + insets.systemWindowInsetLeft)
    }
}
