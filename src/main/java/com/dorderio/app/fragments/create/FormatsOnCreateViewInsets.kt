/*
 * Inset listener that keeps a view above the bottom navigation and the system bar.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import com.dorderio.core.base.dp
import com.dorderio.core.base.dimenToPx
import com.dorderio.pdf.R

object FormatsOnCreateViewInsets : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(v: View, insets: WindowInsetsCompat) {
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        // The margin is the bottom inset plus the bar height plus 8dp. At density 3, a 48px inset
        // and a 168px bar give 48 + 168 + 24 = 240px, and requestLayout applies the new margin.
        val extra = R.dimen.bottom_navigation_height.dimenToPx + 8.dp.toInt()
        params.bottomMargin = insets.systemWindowInsetBottom + extra
        v.requestLayout()
    }
}
