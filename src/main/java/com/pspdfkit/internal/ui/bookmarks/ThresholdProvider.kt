package com.pspdfkit.internal.ui.bookmarks

import android.content.res.Configuration
import androidx.compose.material.DismissDirection
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.FixedThreshold
import androidx.compose.material.ThresholdConfig
import androidx.compose.ui.unit.dp

/**
 * Provider class for threshold that are used for the library to understand if an item has been swiped away.
 *
 * @param configuration [Configuration] current [Configuration]
 */
@OptIn(ExperimentalMaterialApi::class)
private class ThresholdProvider(private val configuration: Configuration) :
    (DismissDirection) -> ThresholdConfig {
    /**
     * Both directions get the same threshold, half the screen width: a 400 dp wide screen gives
     * 200 dp.
     */
    override fun invoke(direction: DismissDirection) =
        FixedThreshold((configuration.screenWidthDp / 2f).dp)
}
