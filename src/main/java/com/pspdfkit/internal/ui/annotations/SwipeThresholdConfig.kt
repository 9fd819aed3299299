package com.pspdfkit.internal.ui.annotations

import android.content.res.Configuration
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FixedThreshold
import androidx.compose.material.ThresholdConfig
import androidx.compose.ui.unit.Dp

/**
 * Threshold for swipe to dismiss. If a user swipes over half of the screen width, we dismiss the item.
 */
@OptIn(ExperimentalMaterialApi::class)
internal class SwipeThresholdConfig(private val configuration: Configuration): (DismissDirection) -> ThresholdConfig {
    /**
     * The direction is ignored, so both swipe directions share one threshold of half the screen
     * width. For example, a 360 dp wide screen gives 180 dp.
     */
    override fun invoke(direction: DismissDirection): ThresholdConfig = FixedThreshold(
        Dp(configuration.screenWidthDp / 2f)
    )
}
