package com.dorderio.core.base

import androidx.annotation.StringRes

/** This many dp in pixels on this screen. */
val Float.dpAsPixels: Float
    get() = dpToPx(this)

/** The string resource of this id. */
val @receiver:StringRes Int.res: String
    get() = appContext.getString(this)
