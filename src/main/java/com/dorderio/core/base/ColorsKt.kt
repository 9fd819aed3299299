package com.dorderio.core.base

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment

/** This colour int as "#AARRGGBB", its alpha kept. */
fun Int.colorToHex(): String = String.format("#%08X", this)

/** The opaque colour of the last [digits] hex digits of [hex] ("#rrggbb" or "rrggbb"). */
fun parseHexColor(digits: Int, hex: String): Int = Color.BLACK or hex.removePrefix("#").takeLast(digits).toLong(16).toInt()

/** The colour [id] of the app's resources. */
fun colorFor(@ColorRes id: Int): Int = colorOf(id)

/** The colour of a control that can't be used yet: the theme's hint text colour, grey without one. */
fun Context?.disabledColor(): Int = this?.obtainStyledAttributes(intArrayOf(android.R.attr.textColorHint))
    ?.let { try { it.getColor(0, Color.GRAY) } finally { it.recycle() } } ?: Color.GRAY

/** The tint a control has when nothing else sets it: the theme's accent colour. */
fun Fragment.defaultColor(): Int = requireContext().accentColor

/** The theme's primary text colour of [context], black without one. */
fun textColorOf(context: Context?): Int = context?.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
    ?.let { try { it.getColor(0, Color.BLACK) } finally { it.recycle() } } ?: Color.BLACK

/** The colour as "#RRGGBB" (the alpha is dropped), e.g. red gives "#FF0000". */
fun Int.toHex(): String = String.format("#%06X", 0xFFFFFF and this)

/** [dp] density-independent pixels in pixels. */
fun dpToPxFloat(dp: Int): Float = dpToPx(dp.toFloat())

/**
 * The text of the resource named this (lower case) of [type], e.g. "Job_Title" gives the string
 * job_title; the name itself when there is none.
 */
fun String.resolveString(type: String): String =
    appContext.resources.getIdentifier(lowercase(), type, appContext.packageName).takeIf { it != 0 }?.let(appContext::getString) ?: this

/** The colour this text names ("#RRGGBB", "#AARRGGBB" or a colour name); null when it names none. */
fun String.hexToColor(): Int? = runCatching { Color.parseColor(trim()) }.getOrNull()

/**
 * The opaque colour of this hex text: [shortDigits] digits (e.g. "#f00" for 3) stand each for two, six
 * digits are read as they are; null for other text.
 */
fun String.toColorOrNull(shortDigits: Int): Int? {
    val hex = trim().removePrefix("#")
    val full = if (hex.length == shortDigits) hex.map { "$it$it" }.joinToString("") else hex
    return full.takeIf { it.length == 6 }?.toLongOrNull(16)?.let { Color.BLACK or it.toInt() }
}
