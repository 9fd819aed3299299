/*
 * Wraps a Material floating action button that shows a single drawable icon. The caller supplies
 * the icon, the tint, the background color and the resting elevation.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.annotation.DrawableRes
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp

@Composable
internal fun SignaturesFab(
    modifier: Modifier = Modifier,
    @DrawableRes icon: Int,
    tint: Color,
    backgroundColor: Color,
    elevation: Dp,
    onClick: () -> Unit
) {
    // Only the default elevation is overridden, so the pressed and other elevation states keep
    // Material's defaults.
    FloatingActionButton(
            onClick = onClick,
            modifier = modifier,
            backgroundColor = backgroundColor,
            elevation =
            FloatingActionButtonDefaults.elevation(defaultElevation = elevation)) {
                // The empty content description gives the icon no spoken label of its own.
                Icon(painter = painterResource(icon), contentDescription = "", tint = tint)
            }
}
