package com.dorderio.core.base

/** This colour int as "#AARRGGBB", its alpha kept. */
fun Int.colorToHex(): String = String.format("#%08X", this)
