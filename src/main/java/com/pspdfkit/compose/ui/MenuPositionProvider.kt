/*
 * Places a popup so its bottom center sits on the anchor's top-left corner moved by the given
 * offset, then clamps it inside the anchor bounds. Each calculation also passes a top-edge corner
 * of the popup to setDropDownAnchor.
 */
package com.pspdfkit.compose.ui

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

class MenuPositionProvider(
    private val offset: IntOffset,
    private val setDropDownAnchor: (offset: IntOffset) -> Unit,
) : PopupPositionProvider {

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val calculatedPopupOffset =
            IntOffset(
                anchorBounds.topLeft.x + offset.x,
                anchorBounds.topLeft.y + offset.y,
            )

        // Subtracting half the width and the full height centers the popup above the point, e.g.
        // anchor top-left (10, 20), offset (50, 60) and popup 100x40 give (60, 80) minus (50, 40)
        // = (10, 40).
        val centerPopupOffset =
            IntOffset(
                popupContentSize.width / 2,
                popupContentSize.height,
            )
        val finalOffset =
            IntOffset(
                calculatedPopupOffset.x - centerPopupOffset.x,
                calculatedPopupOffset.y - centerPopupOffset.y,
            )
        // coerceIn throws when the bounds are inverted; fall back to the unclamped offset then.
        val boundedOffset =
            try {
                // Keeps the whole popup inside the anchor, e.g. left 0, right 300 and width 100
                // limit x to 0..200.
                IntOffset(
                    finalOffset.x.coerceIn(anchorBounds.left, anchorBounds.right - popupContentSize.width),
                    finalOffset.y.coerceIn(anchorBounds.top, anchorBounds.bottom - popupContentSize.height),
                )
            } catch (exc: Exception) {
                IntOffset(finalOffset.x, finalOffset.y)
            }

        when (layoutDirection) {
            // Left-to-right reports the popup's top-right corner; right-to-left reports its
            // top-left.
            LayoutDirection.Ltr -> {
                val rightOffset =
                    IntOffset(
                        popupContentSize.width,
                        0,
                    )
                setDropDownAnchor(IntOffset(rightOffset.x + boundedOffset.x, rightOffset.y + boundedOffset.y))
            }

            LayoutDirection.Rtl -> {
                setDropDownAnchor(boundedOffset)
            }
        }

        return boundedOffset
    }
}
