package com.dorderio.core.base

import android.graphics.Color

/** The colour of [hex] ("#RRGGBB" or "#AARRGGBB", the "#" optional); null when it is no colour. */
fun parseHexColor(hex: String): Int? =
    runCatching { Color.parseColor(if (hex.startsWith("#")) hex else "#$hex") }.getOrNull()
