package com.dorderio.app.utilities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import com.dorderio.app.model.Size

/** What an image shows while it loads: a plain shape of the image's size, light grey by default. */
fun Context.placeholderDrawable(size: Size, color: Int? = null): Drawable = GradientDrawable().apply {
    setColor(color ?: Color.rgb(0xE0, 0xE0, 0xE0))
    setSize(size.width.toInt().coerceAtLeast(1), size.height.toInt().coerceAtLeast(1))
}

/** What a preview of [size] shows until its bitmap is in. */
fun Context.previewBitmap(size: Size): Drawable = placeholderDrawable(size)
