package com.dorderio.multiplatform.feature.core.theme

/**
 * The app's theme colours (ARGB ints, read from its attributes and resources) in which the shared
 * Compose screens are drawn: see DorderioTheme.
 */
data class ColorScheme(
    val coloredForeground: Int,
    val coloredBackground: Int,
    val onBackground: Int,
    val disabled: Int,
    val positive: Int,
    val negative: Int,
    val input: Int,
    val theme: Int,
    val error: Int,
    val onError: Int
)
