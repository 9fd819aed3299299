/*
 * Draws the background behind a row while it is swiped to dismiss, but only in expanded mode.
 * Otherwise the row draws nothing behind it.
 */
package io.nutrient.presentation.bookmarks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.DismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.configuration.theming.ThemeConfig
import io.nutrient.presentation.utils.touch.SwipeBackgroundAnimation
import io.nutrient.presentation.utils.touch.swipeDismissBackground

internal class SwipeDismissContent(
    private val dismissState: DismissState,
    private val themeConfig: ThemeConfig,
    private val swipeConfig: SwipeConfig,
    private val isExpanded: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.renderBackground() {
        if (isExpanded.value) {
            // Offset and velocity from swipeConfig drive the background animation. The animation
            // is not remembered, so it is created again on each recomposition.
            val swipeBackgroundAnimation =
                SwipeBackgroundAnimation(
                    swipeOffset = swipeConfig.swipeOffset,
                    swipeVelocity = swipeConfig.swipeVelocity,
                )
            // The direction comes from dismissState, so the background follows the side being
            // swiped. Its colors come from the theme, and it spans the full width at the
            // configured row height.
            swipeDismissBackground(
                dismissDirection = dismissState.dismissDirection,
                bookmarkRowColor = themeConfig.backgroundColor,
                iconColor = themeConfig.iconColor,
                swipeAnimation = swipeBackgroundAnimation,
                modifier =
                    Modifier
                        .height(swipeConfig.rowHeight)
                        .fillMaxWidth(),
            )
        }
    }
}
