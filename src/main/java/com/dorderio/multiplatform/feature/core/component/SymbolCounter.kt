/*
 * Shows a count over limit label, such as 120/100, that turns the theme's error color once the
 * count exceeds the limit.
 */
package com.dorderio.multiplatform.feature.core.component

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun SymbolCounter(inputCount: Int, symbolLimit: Int) {
    // The check is strictly greater, so 100/100 still uses onBackground.
    val color = if (inputCount > symbolLimit)
        MaterialTheme.colorScheme.error
    else MaterialTheme.colorScheme.onBackground

    Text(
        text = "$inputCount/$symbolLimit",
        style = MaterialTheme.typography.titleMedium.copy(color = color)
    )
}
