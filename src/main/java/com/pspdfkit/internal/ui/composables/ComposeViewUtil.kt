package com.pspdfkit.internal.ui.composables

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

/**
 * Create a new ComposeView with content initialised by the param
 * The ComposeView will be created using [ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed]
 */
fun createComposeView(context: Context, content: @Composable () -> Unit = {}): ComposeView =
    ComposeView(context).apply {
        // Keeps the composition alive across window detach and reattach; it is disposed only when
        // the view tree's lifecycle is destroyed.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent { content() }
    }
