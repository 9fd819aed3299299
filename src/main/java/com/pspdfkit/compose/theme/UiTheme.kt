package com.pspdfkit.compose.theme

import androidx.compose.runtime.Composable

/**
 * Representation of the Theme. Consists of various information about the theme.
 */
object UiTheme {

    /**
     * Various color definitions related to Annotations and UI.
     */
    val colors: UiColorScheme
        /**
         * This getter reads the composition, so it works only inside composable code.
         */
        @Composable
        get() = LocalPdfColorScheme.current
}
