/*
 * Stateless insets callback matching PageOrderOnCreateView4: left and right system insets become
 * padding, and top and bottom padding are zero.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat

object PageOrderOnCreateView5 : Function2<View, WindowInsetsCompat, Unit> {
        override fun invoke(view: View, insets: WindowInsetsCompat) { view.setPadding(insets.systemWindowInsetLeft, 0, insets.systemWindowInsetRight, 0) }
    }
