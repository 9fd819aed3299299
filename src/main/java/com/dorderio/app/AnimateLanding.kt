/*
 * Slides landingView back to translationY 0 with a decelerating 400 ms animation, waiting 500 ms
 * first if loading is unfinished.
 */
package com.dorderio.app

import android.view.animation.DecelerateInterpolator
import kotlinx.coroutines.delay

internal suspend fun LandingActivity.animateLandingIn() {
    if (!isLoadDone)
        delay(500L)

    if (!isAnimDone) {
        landingView.apply {
            animate().apply {
                setInterpolator(DecelerateInterpolator())
                translationY(0f)
                setDuration(400L)
            }
        }
    }
}
