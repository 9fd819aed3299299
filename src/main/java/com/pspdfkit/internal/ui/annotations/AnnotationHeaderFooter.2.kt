package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable

// Content for an AnimatedVisibility block: a circular progress indicator with default settings.
internal val progressIndicatorContent: @Composable() AnimatedVisibilityScope.() -> Unit = {
    CircularProgressIndicator()
}
