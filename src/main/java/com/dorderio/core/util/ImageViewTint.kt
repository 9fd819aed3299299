package com.dorderio.core.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.dorderio.core.base.appContext
import androidx.core.widget.ImageViewCompat

/** Draws [view]'s image in [color]. */
fun tint(color: Int, view: ImageView) = ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))

/** A copy of this drawable drawn in the colour [colorRes] (null stays null). */
fun Drawable?.tint(@ColorRes colorRes: Int): Drawable? =
    this?.mutate()?.also { DrawableCompat.setTint(it, ContextCompat.getColor(appContext, colorRes)) }
