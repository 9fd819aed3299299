/*
 * Draws a toolbar close icon that runs the caller's onClick action when tapped, tinted with the
 * theme's onSurface color.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.dorderio.multiplatform.feature.core.defaultClickable

import dorderio.multiplatform.generated.resources.Res
import dorderio.multiplatform.generated.resources.iconCloseOf

import org.jetbrains.compose.resources.painterResource

/**
 * The caller's modifier is applied first, so anything it sets sits outside the fixed padding and
 * size below.
 */
@Composable
fun DefaultToolbarCloseButton(modifier: Modifier, onClick: () -> Unit) {
    // Order matters: the 32dp box is clipped to a circle before defaultClickable, so any touch
    // feedback stays circular; the 4dp padding after it shrinks the drawn icon to 24dp, and the
    // outer 12dp vertical padding lies outside the tap area.
    Icon(
        painter = painterResource(Res.Drawables.iconCloseOf),
        contentDescription = null,
        modifier = modifier
            .padding(vertical = 12.dp)
            .size(32.dp)
            .clip(CircleShape)
            .defaultClickable(onClick = onClick)
            .padding(4.dp),
        tint = MaterialTheme.colorScheme.onSurface,
    )
}
