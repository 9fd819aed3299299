/*
 * Window-insets callback padding a view's trailing side from system insets only when svOptions is
 * null; when svOptions is present, all four paddings become zero.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat

class PageOrderOnCreateView2(private val svOptions: View?, private val isRtl: Boolean) : Function2<View, WindowInsetsCompat, Unit> {
        override fun invoke(view: View, insets: WindowInsetsCompat) { 
            view.setPadding(if (svOptions == null && isRtl) insets.systemWindowInsetLeft else 0, 0, if (svOptions == null && !isRtl) insets.systemWindowInsetRight else 0, 0) 
        }
    }
