package com.dorderio.app.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Colours a drawable (its own copy when [mutate]): a shape's fill, and its stroke of [strokeWidthDp]
 * when that is above 0; any other drawable is tinted.
 */
fun Drawable.applyColor(@ColorInt color: Int, strokeWidthDp: Int, context: Context, mutate: Boolean) {
    val drawable = if (mutate) mutate() else this
    if (drawable is GradientDrawable) {
        drawable.setColor(color)
        if (strokeWidthDp > 0) drawable.setStroke(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidthDp.toFloat(), context.resources.displayMetrics).toInt(), color)
    } else {
        DrawableCompat.setTint(drawable, color)
    }
}
