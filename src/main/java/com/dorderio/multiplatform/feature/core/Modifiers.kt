/*
 * Provides Modifier extensions for a blurred rounded-rectangle shadow clipped to a shape, and for
 * click handling with a ripple by default. defaultShadow feeds one corner size into dropShadow,
 * and swallowTouches reuses defaultClickable with no indication.
 */
package com.dorderio.multiplatform.feature.core

import android.graphics.BlurMaskFilter
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Uses one corner size for both the shadow radius and the default clip, so the two outlines match;
 * colour, blur, offsets and spread keep dropShadow's defaults.
 */
fun Modifier.defaultShadow(
    cornerSize: Dp = 16.dp,
    clipShape: CornerBasedShape = RoundedCornerShape(cornerSize),
): Modifier =
    dropShadow(
        borderRadius = cornerSize,
        clipShape = clipShape,
    )

/**
 * The shadow modifier is chained before clip(clipShape), so the content is clipped to the shape
 * but the shadow, which spreads past the bounds, is not.
 */
fun Modifier.dropShadow(
    modifier: Modifier = Modifier,
    color: Color = Color.Black,
    borderRadius: Dp = 16.dp,
    blurRadius: Dp = 8.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    spread: Dp = 0.dp,
    clipShape: CornerBasedShape = RoundedCornerShape(borderRadius),
) = this.then(
    modifier.drawBehind {
        val borderRadiusPx = borderRadius.toPx()
        val spreadPx = spread.toPx()

        // The rectangle grows by spread on every side and then shifts by the offset; at density 1
        // with a 100 by 50 size, spread 4 and offsetX 2, left is -2 and right is 106.
        val left = -spreadPx + offsetX.toPx()
        val top = -spreadPx + offsetY.toPx()
        val right = size.width + spreadPx + offsetX.toPx()
        val bottom = size.height + spreadPx + offsetY.toPx()

        val paint = Paint()
        paint.asFrameworkPaint().apply {
            this.color = color.toArgb()
            // A zero blur leaves the paint without a mask filter, giving a hard-edged rectangle.
            if (blurRadius != 0.dp) {
                maskFilter = BlurMaskFilter(blurRadius.toPx(), BlurMaskFilter.Blur.NORMAL)
            }
        }

        drawIntoCanvas {
            it.drawRoundRect(
                left,
                top,
                right,
                bottom,
                borderRadiusPx,
                borderRadiusPx,
                paint,
            )
        }
    }
).clip(clipShape)

@Composable
fun Modifier.defaultClickable(
    bounded: Boolean = true,
    indication: Indication? = ripple(bounded = bounded),
    onClick: (() -> Unit)?,
): Modifier {
    // remember keeps the same interaction source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // A null onClick becomes an empty lambda, so the element still takes clicks.
    return clickable(
        interactionSource = interactionSource,
        indication = indication,
        onClick = onClick ?: {},
    )
}

// Consumes clicks without any visual feedback so they don't reach views below
@Composable
fun Modifier.swallowTouches() =
    defaultClickable(
        indication = null,
        onClick = {}
    )
