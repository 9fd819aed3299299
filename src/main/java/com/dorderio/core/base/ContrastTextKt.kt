package com.dorderio.core.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.graphics.ColorUtils
import com.dorderio.core.R
import androidx.core.view.ViewCompat

/** Whether buttons on coloured backgrounds take the text colour that contrasts with them (a theme setting). */
val usesContrastText: Boolean
    get() = boolResource(R.bool.uses_contrast_text)

/** Black or white, whichever reads better on [view]'s background tint or colour. */
fun contrastTextColor(view: View): Int {
    val background = view.backgroundTintList?.defaultColor ?: (view.background as? ColorDrawable)?.color ?: Color.WHITE
    return if (ColorUtils.calculateLuminance(background) > 0.5) Color.BLACK else Color.WHITE
}

/** Asks for the window insets to be dispatched to this view again, so its listeners apply them. */
fun View.applyWindowInsets() = ViewCompat.requestApplyInsets(this)
