package com.dorderio.core.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

/** Tints the view's background with [color]. */
fun View.setBackgroundTint(color: Int) = ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))

/** Shows the drawable [res] at the end of the text (0 removes it), keeping the other drawables. */
fun TextView.setDrawableEndResWithIntrinsicBounds(@DrawableRes res: Int) {
    val drawables = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], if (res != 0) ContextCompat.getDrawable(context, res) else null, drawables[3])
}

/** Shows [drawable] at the end of the text (null removes it), keeping the other drawables. */
fun TextView.setDrawableEnd(drawable: Drawable?) {
    val drawables = compoundDrawablesRelative
    setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3])
}

/** Each word of [text] starting with a capital letter: "job title" gives "Job Title". */
fun toTitleCase(text: String): String = text.split(' ').joinToString(" ") { word -> word.replaceFirstChar { it.titlecase() } }
