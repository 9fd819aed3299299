/*
 * Bundles a popup menu's colors, elevation, corner shape, horizontal container padding and
 * animation duration, with fixed defaults for everything but the colors.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class PopupMenuAppearance(
    val colors: PopupMenuColors,
    val elevation: Dp = 3.dp,
    val shape: Shape = RoundedCornerShape(8.dp),
    val containerHorizontalPadding: Dp = 8.dp,
    val animationDuration: Int = 500
) {
    companion object {
        @Composable
        fun default(): PopupMenuAppearance {
            // Only the colors are filled in here, so the rest keep their constructor defaults,
            // such as 3 dp elevation and 8 dp rounded corners.
            return PopupMenuAppearance(
                colors = PopupMenuColors.defaultFromSurface()
            )
        }
    }
}
