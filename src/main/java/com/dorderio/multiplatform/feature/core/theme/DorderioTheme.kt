package com.dorderio.multiplatform.feature.core.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Material theme for the shared screens. With a [colorScheme] the app's colours take the Material
 * roles: the coloured (accent) background and its foreground as primary/onPrimary, the theme colour
 * as secondary, the disabled colour for inactive parts and outlines, the input colour for fields.
 * Without one the enclosing MaterialTheme's colours stay.
 */
@Composable
fun DorderioTheme(colorScheme: ColorScheme? = null, content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = colorScheme?.toMaterialColors() ?: MaterialTheme.colorScheme,
        content = content
    )
}

private fun ColorScheme.toMaterialColors() = lightColorScheme(
    primary = Color(coloredBackground),
    onPrimary = Color(coloredForeground),
    secondary = Color(theme),
    onSecondary = Color(disabled),
    tertiary = Color(positive),
    onBackground = Color(onBackground),
    onSurface = Color(onBackground),
    surfaceVariant = Color(input),
    outline = Color(disabled),
    error = Color(error),
    onError = Color(onError)
)
