/*
 * Appends a LottieAnimationSizeElement with fixed width and height to a Modifier chain, and scales
 * a float Size into an IntSize.
 */
package com.airbnb.lottie.compose

import androidx.compose.runtime.Stable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ScaleFactor
import androidx.compose.ui.unit.IntSize

@Stable
internal fun Modifier.a(width: Int, height: Int): Modifier =
  this then LottieAnimationSizeElement(width, height)

private fun b(size: Size, scale: ScaleFactor): IntSize {
  // Each axis is multiplied and then truncated by toInt: for example, width 10.7 at scaleX 1.5
  // gives 16.05, which becomes 16.
  return IntSize(
    width = (size.width * scale.scaleX).toInt(),
    height = (size.height * scale.scaleY).toInt()
  )
}
