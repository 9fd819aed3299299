package com.airbnb.lottie.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.airbnb.lottie.LottieComposition

/**
 * Creates a [LottieAnimatable] outside of a [Composable] scope.
 */
fun a(): LottieAnimatable {
  return LottieAnimatableImpl()
}

/**
 * Compute initial progress for the animation based on the composition, clip spec & speed.
 */
private fun c(
  composition: LottieComposition?,
  clipSpec: LottieClipSpec?,
  speed: Float
) = if (speed < 0) {
  // Negative speed plays backward, so playback starts from the clip spec's a() value, or 1f (the
  // end) without a composition or clip spec. Forward playback falls back to 0f.
  if (composition == null) 1f else clipSpec?.a(composition) ?: 1f
} else {
  if (composition == null) 0f else clipSpec?.b(composition) ?: 0f
}

@Composable
fun rememberLottieAnimatable(): LottieAnimatable {
  return remember { LottieAnimatableImpl() }
}

/**
 * Snaps the animation back to its initial progress on the first iteration.
 */
suspend fun LottieAnimatable.e() {
  // Resets to iteration 1 at the starting progress for the current direction, using l as the
  // speed.
  c(progress = c(composition, o, l), iteration = 1)
}
