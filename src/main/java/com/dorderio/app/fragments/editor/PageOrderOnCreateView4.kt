/*
 * Stateless insets callback padding a view's left and right with system window insets and zeroing
 * its top and bottom padding.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat

object PageOrderOnCreateView4 : Function2<View, WindowInsetsCompat, Unit> {
        override fun invoke(view: View, insets: WindowInsetsCompat) { view.setPadding(insets.systemWindowInsetLeft, 0, insets.systemWindowInsetRight, 0) }
    }
