package io.nutrient.presentation.settings

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

/** Scrolls the list down by 600 pixels over 500 ms, after a 200 ms delay. */
internal suspend fun LazyListState.animateListScroll() {
    // tween takes the duration (500 ms) and then the delay (200 ms); a positive value moves toward
    // the list end.
    animateScrollBy(600F, tween(500, 200))
}
