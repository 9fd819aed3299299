package com.pspdfkit.compose.theme

import androidx.compose.runtime.Immutable
import com.pspdfkit.ui.settings.SettingsState

/**
 * This contains all the icons used in the Document Info.
 * It should be associated to an UI container that can get themed in a different way.
 */
@Immutable
data class UiIconScheme(
    /** The icon scheme used to customize the icons for the document info. */
    val documentInfoIconScheme: DocumentInfoIconScheme
) {
    companion object {
        /**
         * Creates a UiIconScheme with default Document Info related icons.
         */
        fun default(): UiIconScheme {
            // The default is returned exactly as SettingsState.defaultIconScheme() builds it; no
            // icon is added or replaced here.
            return SettingsState.defaultIconScheme()
        }
    }
}
