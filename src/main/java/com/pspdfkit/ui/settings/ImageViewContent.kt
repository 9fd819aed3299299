/*
 * Builds a composable lambda that displays the given image resource through ImageView.
 */
package com.pspdfkit.ui.settings

import androidx.compose.runtime.Composable
import com.pspdfkit.ui.settings.components.ImageView

internal fun imageViewContent(themeDrawable: Int): @Composable () -> Unit = {
  ImageView(imageRes = themeDrawable)
}
