package com.dorderio.core.base

import android.content.Context

/** The tint of the editor bars' icons. */
fun iconTint(context: Context): Int = context.iconInactiveColor()

/** The tint of an editor bar icon that stands out. */
fun highlightedIconTint(context: Context): Int = context.iconActiveColor()
