package com.pspdfkit.compose.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * This contains all the possible colors you can customize for the settings UI.
 * It should be associated to an UI container that can get themed in a different way.
 */
@Immutable
data class SettingsColorScheme(
    /** The color used when a settings item has been selected. */
    val selectedColor: Color,

    /** The color used when a settings item is not selected. */
    val unselectedColor: Color,

    /** The text color displayed for unselected settings. */
    val unselectedTextColor: Color,

    /** The background color of the settings UI. */
    val background: Color,

    /** The divider color that separates block of settings. */
    val dividerColor: Color,

    /** The title's text color displayed for each settings block. */
    val titleTextColor: Color,

    /** The label's text color for individual options inside settings items. */
    val labelTextColor: Color
)
