/*
 * Converts a top bar item's Rect from view-local to screen coordinates by adding the ComposeView's
 * on-screen position to it.
 */
package com.dorderio.app.activity.main

import android.graphics.Rect
import androidx.compose.ui.platform.ComposeView

internal class TopBarBoundsOffset(private val bounds: Rect) : (ComposeView) -> Unit {
    override operator fun invoke(view: ComposeView) {
        offsetBoundsOnScreen(view)
    }

    fun offsetBoundsOnScreen(view: ComposeView) {
        val locationOnScreen = IntArray(2)

        view.getLocationOnScreen(locationOnScreen)

        // This mutates the shared Rect in place, so running it twice offsets it twice.
        bounds.offset(locationOnScreen[0], locationOnScreen[1])
    }
}
