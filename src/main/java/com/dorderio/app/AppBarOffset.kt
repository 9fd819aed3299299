package com.dorderio.app

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout

/** Moves the app bar to [offset] px as its scrolling behaviour does (0: fully shown). */
fun AppBarLayout.setVerticalOffset(offset: Int) {
    ((layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior)?.topAndBottomOffset = offset
}
