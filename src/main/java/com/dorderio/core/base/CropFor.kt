package com.dorderio.core.base

import android.app.Activity
import android.view.Gravity
import android.view.View

/** The corner a thumbnail is cropped towards: the top of the reading start (top-right in a right-to-left layout). */
fun cropFor(activity: Activity?): Int =
    Gravity.TOP or if (activity?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL) Gravity.END else Gravity.START
