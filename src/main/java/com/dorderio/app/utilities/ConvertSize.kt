package com.dorderio.app.utilities

/**
 * This length, given in [unit] ("px", "pt", "mm", "cm" or "in"), in pixels at [pixelsPerInch];
 * pixels stay as they are.
 */
fun Float.convertSize(unit: String, pixelsPerInch: Float): Float = when (unit) {
    "in" -> this * pixelsPerInch
    "cm" -> this / 2.54f * pixelsPerInch
    "mm" -> this / 25.4f * pixelsPerInch
    "pt" -> this / 72f * pixelsPerInch
    else -> this
}
