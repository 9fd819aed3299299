/*
 * Insets callback growing a view's height by the bottom system inset and padding that amount back,
 * so dp(48) of content height remains.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.dorderio.core.base.dp

object PageOrderOnCreateView6 : Function2<View, WindowInsetsCompat, Unit> {
        override fun invoke(view: View, insets: WindowInsetsCompat) {
            view.layoutParams?.height = dp(48).toInt() + insets.systemWindowInsetBottom
            view.setPadding(0, 0, 0, insets.systemWindowInsetBottom)
        }
    }
