/*
 * Sets a view's top margin to a fixed extra amount plus the system window's top inset, and is
 * invocable as an insets callback.
 */
package com.dorderio.app.activity

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat

class TopMarginInsetsListener(private val initialTopMarginSkip: Int) :
    Function2<View, WindowInsetsCompat, Unit> {
    /**
     * For example, a skip of 8 and a top inset of 24 give a margin of 32; views whose layout
     * params carry no margins are left unchanged.
     */
    fun applyTopMargin(view: View, insets: WindowInsetsCompat) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.topMargin = initialTopMarginSkip + insets.systemWindowInsetTop
            // Relayout is needed so the changed margin takes effect.
            view.requestLayout()
        }
    }

    override fun invoke(view: View, insets: WindowInsetsCompat) {
        applyTopMargin(view, insets)
    }
}
