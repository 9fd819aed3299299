/*
 * Sets the view's bottom margin to the system window bottom inset plus the bottom navigation
 * height and 8 dp, then requests a new layout.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat
import com.dorderio.core.base.dimenToPx
import com.dorderio.core.base.dp
import com.dorderio.pdf.R

/**
 * The unchecked cast throws ClassCastException unless the parent gives this view margin layout
 * params.
 */
internal fun View.applyBottomInsetMargin(insets: WindowInsetsCompat) {
  (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
          insets.systemWindowInsetBottom +
          R.dimen.bottom_navigation_height.dimenToPx + 8.dp.toInt()

  requestLayout()
}
