/*
 * Resizes a view's height so it covers the top system window inset.
 */
package com.dorderio.core.activity

import android.view.View
import androidx.core.view.WindowInsetsCompat

private class ApplyInsetHeight(val initialHeight: Int) {

    fun applyInsetHeight(v: View, insets: WindowInsetsCompat) {
        v.layoutParams.apply {
            // Starts from initialHeight rather than the current height, so repeated calls never
            // stack insets.
            height = initialHeight + insets.systemWindowInsetTop
        }

        v.requestLayout()
    }

}
