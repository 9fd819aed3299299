/*
 * Draws the header row of the shared AI screens. The title is resolved from a string resource and
 * fills the free width, and a close button at the end passes clicks to the caller.
 */
package com.dorderio.multiplatform.feature.core.comp

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.dorderio.multiplatform.feature.core.component.DefaultToolbarCloseButton
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/** The shared screens' toolbar: [title], and a close button calling [onClose]. */
@Composable
fun Toolbar(title: StringResource, onClose: () -> Unit) {
    Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title all the width the button leaves, so a long title is what gets
        // squeezed, not the button.
        Text(stringResource(title), modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
        DefaultToolbarCloseButton(Modifier, onClose)
    }
}
