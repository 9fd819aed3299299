package com.dorderio.core.util

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.widget.ImageViewCompat

/** Draws [view]'s image in [color]. */
fun tint(color: Int, view: ImageView) = ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
