package com.dorderio.core.base

import androidx.annotation.StringRes

/** This many dp in pixels on this screen. */
val Float.dpAsPixels: Float
    get() = dpToPx(this)

/** This many dp in whole pixels on this screen. */
val Int.dpAsPixels: Int
    get() = kotlin.math.round(dpToPx(toFloat())).toInt()

/** The string resource of this id. */
val @receiver:StringRes Int.res: String
    get() = appContext.getString(this)
