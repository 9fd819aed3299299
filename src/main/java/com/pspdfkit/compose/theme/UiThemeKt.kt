package com.pspdfkit.compose.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import com.pspdfkit.internal.ui.theme.defaultColorScheme
import com.pspdfkit.internal.ui.theme.getCustomUiColors

/**
 * Local storage for the current theme.
 */
internal val LocalPdfColorScheme = staticCompositionLocalOf { defaultColorScheme() }

/**
 * Get the color wrapper from a current theme of an application.
 */
@Composable
fun getUiColors(): UiColorScheme {
    // The result comes from getCustomUiColors, not by reading LocalPdfColorScheme here.
    return getCustomUiColors()
}
