package com.pspdfkit.compose.theme

import androidx.compose.runtime.Composable

/**
 * The SdkTheme allows you to describe how your composable should look like.
 * It holds colors and icons and can be provided to any function from the SDK.
 */
data class SdkTheme(
    val colors: UiColorScheme,
    val icons: UiIconScheme
) {
    companion object {
        /**
         * This method creates an SdkTheme with the given colors and icons, using the defaults when none are given.
         */
        @Composable
        fun default(colors: UiColorScheme = UiColorScheme.default(), icons: UiIconScheme = UiIconScheme.default()): SdkTheme {
            // Both values are kept as given, so omitting one argument falls back to that scheme's
            // default while the other stays as passed.
            return SdkTheme(colors, icons)
        }
    }
}
