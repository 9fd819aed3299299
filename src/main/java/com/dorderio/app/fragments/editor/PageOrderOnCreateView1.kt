/*
 * Window-insets callback padding a view on its leading side and bottom: left inset in
 * left-to-right layouts, right inset when isRtl is true.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat

class PageOrderOnCreateView1(private val isRtl: Boolean) : Function2<View, WindowInsetsCompat, Unit> {
        override fun invoke(view: View, insets: WindowInsetsCompat) { 
            view.setPadding(if (isRtl) 0 else insets.systemWindowInsetLeft, 0, if (isRtl) insets.systemWindowInsetRight else 0, insets.systemWindowInsetBottom) 
        }
    }
