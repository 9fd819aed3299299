package com.dorderio.core.base

import android.content.Context
import androidx.fragment.app.Fragment

/** The fragment's context; the fragment must be attached. */
val Fragment.ctx: Context get() = requireContext()

/** [this] many dp in pixels, unrounded. */
val Float.dpToPxF: Float get() = dpToPx(this)

/** The theme's link colour as "#RRGGBB", for the font colour of an HTML text. */
fun linkColor(context: Context): String =
    String.format("#%06X", 0xFFFFFF and context.getThemeColorOf(android.R.attr.textColorLink))
