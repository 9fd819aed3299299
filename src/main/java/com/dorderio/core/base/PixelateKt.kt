package com.dorderio.core.base

/** [dp] in pixels: the corner rounding the preview transforms take. */
fun pixelateKt(dp: Int): Int = dpToPx(dp)
