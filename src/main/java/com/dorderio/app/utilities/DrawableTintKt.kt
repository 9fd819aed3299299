package com.dorderio.app.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints the drawable with [color], or with the colour resource [colorRes] when it is not 0; with
 * [mutate] the drawable is mutated first, so drawables sharing its state keep their colour.
 */
fun Drawable.tint(color: Int, colorRes: Int, context: Context, mutate: Boolean): Drawable {
    val drawable = if (mutate) mutate() else this
    DrawableCompat.setTint(drawable, if (colorRes != 0) ContextCompat.getColor(context, colorRes) else color)
    return drawable
}
