package com.dorderio.app.fragments.library

import android.graphics.Point
import com.dorderio.core.base.displayMetrics

/** The screen's width (x) and height (y) in pixels. */
fun screenSize(): Point = Point(displayMetrics.widthPixels, displayMetrics.heightPixels)
