package com.dorderio.core.util

import android.content.pm.PackageManager
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.TooltipCompat

/** A permission request's results hold a refusal. */
val IntArray.denied: Boolean get() = any { it != PackageManager.PERMISSION_GRANTED }

/** Shows [text] when [view] is long-pressed or hovered. */
fun setTooltip(view: View, text: CharSequence?) = TooltipCompat.setTooltipText(view, text)

fun setTooltipRes(@StringRes text: Int, view: View) = setTooltip(view, view.context.getString(text))
