/*
 * Plays the landing entry sequence: after 100 ms it resets progress, then launches content loading
 * and, for signed-out users, a delayed slide-in as separate lifecycle coroutines, and starts the
 * logo animation without waiting for either.
 */
package com.dorderio.app

import android.graphics.drawable.Animatable
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.lifecycle.lifecycleScope
import com.dorderio.core.base.resetProgress
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun LandingActivity.animateLandingIn(laidOutView: View) {
    delay(100)

    progressView().resetProgress()

    lifecycleScope.launch {
        loadLandingContent(this@animateLandingIn)
    }

    lifecycleScope.launch {
        // A returning user waits 200 ms; anyone else waits 700 ms.
        delay(if (isReturningUser) 200L else 700L)

        if (!isSignedIn) {
            // Moving the view down by its own height starts it just below its laid-out place.
            laidOutView.translationY = laidOutView.height.toFloat()

            laidOutView.animate()
                .setInterpolator(DecelerateInterpolator())
                .translationY(0f)
                .setDuration(500L)
        }
    }

    (logoView()?.drawable as? Animatable)?.start()
}
