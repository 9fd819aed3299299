/*
 * Insets listener that pads the view by the system window insets on each side, so content stays
 * clear of the system bars.
 */
package com.dorderio.app.activity

import android.view.View
import androidx.core.view.WindowInsetsCompat

internal object DowngradeActivityWindowInsets : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, insets: WindowInsetsCompat) {
        v.setPadding(
            insets.systemWindowInsetLeft,
            insets.systemWindowInsetTop,
            insets.systemWindowInsetRight,
            insets.systemWindowInsetBottom
        )
    }
}
