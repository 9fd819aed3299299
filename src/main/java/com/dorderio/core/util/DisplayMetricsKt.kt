/*
 * Shortcut to the display metrics of the context's resources.
 */
package com.dorderio.core.util

import android.content.Context
import android.util.DisplayMetrics

val Context.displayMetrics: DisplayMetrics get() = resources.displayMetrics
