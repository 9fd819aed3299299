/*
 * Applies one color tint to drawables, view backgrounds, menu icons and image views. A transparent
 * or zero color clears a view's tint list, so its getter then reports transparent. The menu
 * properties are write-only and tint each item's icon.
 */
package com.dorderio.core.util

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun tintDrawable(drawable: Drawable?, @ColorInt tint: Int): Drawable? = drawable?.let {
    // Mutating the wrapped drawable keeps the tint from reaching other drawables that share its
    // state.
    val wrapped = DrawableCompat.wrap(it).mutate()
    DrawableCompat.setTint(wrapped, tint)
    wrapped
}

@get:ColorInt
var View.backgroundTint: Int
    get() = backgroundTintList?.defaultColor ?: Color.TRANSPARENT
    set(@ColorInt tint) {
        backgroundTintList = if (tint == Color.TRANSPARENT || tint == 0) null else ColorStateList.valueOf(tint)
    }

var Menu.tint: Int
    get() = throw UnsupportedOperationException()
    set(@ColorInt tint) {
        for (i in 0 until size())
            getItem(i).tint = tint
    }

var MenuItem.tint: Int
    get() = throw UnsupportedOperationException()
    set(@ColorInt tint) {
        // A null icon stays null.
        icon = tintDrawable(icon, tint) ?: icon
    }

var ImageView.tint: Int
    get() = imageTintList?.defaultColor ?: Color.TRANSPARENT
    set(@ColorInt tint) {
        imageTintList = if (tint == Color.TRANSPARENT || tint == 0) null else ColorStateList.valueOf(tint)
    }
