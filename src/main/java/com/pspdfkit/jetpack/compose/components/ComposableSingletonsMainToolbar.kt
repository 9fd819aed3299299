/*
 * Keeps three composable lambdas as single shared instances: two take a colour and draw nothing,
 * one draws the more icon.
 */
package com.pspdfkit.jetpack.compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme

object ComposableSingletonsMainToolbar {

    internal val lambda1: @Composable (Color) -> Unit = {

    }
    /**
     * Runs in a RowScope, but ignores both the row and the colour.
     */
    internal val lambda2: @Composable RowScope.(Color) -> Unit = {

    }
    /**
     * The tint follows the theme's main toolbar text colour; a null contentDescription marks the
     * icon as decorative for accessibility.
     */
    internal val lambda3: @Composable () -> Unit = {
        Icon(
            painter = painterResource(id = R.drawable.pspdf__ic_more),
            contentDescription = null,
            tint = UiTheme.colors.mainToolbar.textColor
        )
    }
}
