/*
 * Sets a view's bottom margin to its initial margin minus the bottom system inset, then requests
 * layout so the new margin applies.
 */
package com.dorderio.core.activity

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat

private class ToolbarActivityUpdateBottomMargin(private val initialMargin: Int?) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, wic: WindowInsetsCompat) {
        (v.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = initialMargin!! - wic.systemWindowInsetBottom
        v.requestLayout()
    }
}
