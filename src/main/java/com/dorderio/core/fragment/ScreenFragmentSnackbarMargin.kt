/*
 * An insets callback that sets a view's bottom margin to the captured margin minus the bottom
 * system inset, then requests layout.
 */
package com.dorderio.core.fragment

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat

private class ScreenFragmentSnackbarMargin(private val initialMargin: Int?) : (View, WindowInsetsCompat)->Unit {

    override fun invoke(view: View, insets: WindowInsetsCompat) {
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        // The margin must be non-null; for example, 48 minus a 24 inset gives 24.
        lp.bottomMargin = initialMargin!! - insets.systemWindowInsetBottom
        view.requestLayout()
    }
}
