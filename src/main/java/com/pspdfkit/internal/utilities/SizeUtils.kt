package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * Extension function for converting Dp to Px value. Can be used outside Composition scope,
 * if LocalDensity is not available.
 */
internal fun Dp.dpToPx(density: Density): Float = with(density) { toPx() }

/**
 * Extension function for converting Float Px to Dp value. Can be used outside Composition scope,
 * if LocalDensity is not available.
 */
internal fun Float.pxToDp(density: Density): Dp = with(density) { toDp() }

/**
 * Extension function for converting Float Px to Sp value. Can be used outside Composition scope,
 * if LocalDensity is not available.
 */
internal fun Float.pxToSp(density: Density): TextUnit = with(density) { toSp() }

/**
 * Extension function for converting Int Px to Dp value. Can be used outside Composition scope,
 * if LocalDensity is not available.
 */
internal fun Int.pxToDp(density: Density): Dp = with(density) {
    // Uses the Int overload of Density.toDp, so the whole pixel count is divided by the density
    // without a separate Float conversion.
    toDp()
}

/** The same conversions in the call form that the decompiled callers use: pxToDp(px, density). */
@JvmName("pxToDpOf")
internal fun pxToDp(px: Float, density: Density): Dp = px.pxToDp(density)

@JvmName("pxToSpOf")
internal fun pxToSp(px: Float, density: Density): TextUnit = px.pxToSp(density)
