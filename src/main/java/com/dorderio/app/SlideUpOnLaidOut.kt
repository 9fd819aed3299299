/*
 * Slides a view up into place over 500 ms unless the activity says to skip animation.
 */
package com.dorderio.app

import android.view.View
import android.view.animation.DecelerateInterpolator

class SlideUpOnLaidOut(val activity: LandingActivity) : (View) -> Unit {
    override fun invoke(slideUp: View) {
        if (LandingActivity.shouldSkipAnimation(activity)) return

        slideUp.run {
            // Starts one full view height below its rest position, so it needs measured layout.
            translationY = height.toFloat()
            animate().setInterpolator(DecelerateInterpolator()).translationY(0f).duration = 500L
        }
    }
}
