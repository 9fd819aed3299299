package com.dorderio.app.utilities

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.pdf.R

/** [size] scaled, keeping its shape, to the width of one of this list's columns less [spacing]. */
fun Recycler<*>.fitSize(size: Size, spacing: Float): Size {
    val width = recyclerView.width / spanCount.coerceAtLeast(1) - spacing
    if (width <= 0f || size.width <= 0f) return size
    return Size(width, width * size.height / size.width)
}

/** A plain shape of [size] shown while an image of that size loads. */
fun placeholderFor(context: Context, size: Size): Drawable = GradientDrawable().apply {
    setColor(ContextCompat.getColor(context, R.color.image_placeholder))
    setSize(size.width.toInt(), size.height.toInt())
}
