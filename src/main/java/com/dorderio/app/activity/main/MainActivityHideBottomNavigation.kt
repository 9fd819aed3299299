/*
 * Hides the bottom navigation bar. When its coordinator layout behavior is available, that
 * behavior slides the bar out by its own height with animation.
 */
package com.dorderio.app.activity.main

import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationBehavior
import com.dorderio.app.widget.AHBottomNavigation

internal object MainActivityHideBottomNavigation : (AHBottomNavigation) -> Unit {
    override fun invoke(bottomNavigation: AHBottomNavigation) {
        @Suppress("UNCHECKED_CAST")
        val behavior = (bottomNavigation.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AHBottomNavigationBehavior<AHBottomNavigation>

        // Without a bottom navigation behavior the view hides itself
        if (behavior != null) {
            // Any other case falls through to the widget's own hide method, including layout
            // params that aren't CoordinatorLayout params or a behavior of another type.
            behavior.hideView(bottomNavigation, bottomNavigation.height, true)
        } else
            bottomNavigation.hideBottomNavigation(true)
    }
}
