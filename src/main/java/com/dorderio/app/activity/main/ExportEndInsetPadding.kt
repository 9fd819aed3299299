/*
 * Inset listener that pads a view on its end side, using the left inset in right-to-left layouts
 * and the right inset otherwise.
 */
package com.dorderio.app.activity.main

import android.view.View

import androidx.core.view.WindowInsetsCompat

import com.dorderio.core.base.isRtl
import com.dorderio.core.util.setLeftPadding
import com.dorderio.core.util.setRightPadding

object ExportEndInsetPadding : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, insets: WindowInsetsCompat) {
        // isRtl() decides which side is the end; only that one inset is read.
        if (isRtl())
            v.setLeftPadding(insets.systemWindowInsetLeft)
        else
            v.setRightPadding(insets.systemWindowInsetRight)
    }
}
