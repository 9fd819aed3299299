package com.dorderio.app.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints a view's background drawable with [color] at [alpha], blended over [blendOver] (0: none);
 * [mutate] keeps the tint off other views sharing the drawable.
 */
fun Drawable.tintBackground(color: Int, blendOver: Int, context: Context?, mutate: Boolean, alpha: Int = 255) {
    val tinted = ColorUtils.setAlphaComponent(color, alpha)
    val result = if (blendOver != 0) ColorUtils.compositeColors(tinted, blendOver) else tinted
    DrawableCompat.setTint(if (mutate) mutate() else this, result)
}
