// Stand-in for ahbottomnavigation's coordinator behavior (com.aurelhubert.ahbottomnavigation; the
// served 2.2.0 is built on the pre-AndroidX support library): only hideView, which slides the
// view down by the given offset.
package com.aurelhubert.ahbottomnavigation

import android.view.View
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout

open class AHBottomNavigationBehavior<V : View> : CoordinatorLayout.Behavior<V>() {
    fun hideView(view: V, offset: Int, withAnimation: Boolean) {
        view.animate().cancel()
        if (withAnimation) {
            view.animate()
                .translationY(offset.toFloat())
                .setInterpolator(LinearOutSlowInInterpolator())
                .setDuration(ANIMATION_DURATION)
                .start()
        } else {
            view.translationY = offset.toFloat()
        }
    }

    private companion object {
        const val ANIMATION_DURATION = 300L
    }
}
