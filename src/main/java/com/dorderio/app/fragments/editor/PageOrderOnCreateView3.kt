/*
 * Window-insets callback that widens a view by the horizontal insets and pads its trailing side
 * and bottom with system insets.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.horizontalInsets

class PageOrderOnCreateView3(private val isRtl: Boolean) : Function2<View, WindowInsetsCompat, Unit> {
        override fun invoke(view: View, insets: WindowInsetsCompat) {
            // Through the safe call, a view without layoutParams keeps its width, but the padding
            // below still applies.
            view.layoutParams?.width = dpToPx(48) + insets.horizontalInsets
            view.setPadding(if (isRtl) insets.systemWindowInsetLeft else 0, 0, if (isRtl) 0 else insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        }
    }
