package com.dorderio.core.base

/** This many dp in pixels. */
val Int.dpPx: Int get() = dpToPx(this)

/** This many dp in pixels, unrounded. */
val Float.dpPxFloat: Float get() = dpToPx(this)
