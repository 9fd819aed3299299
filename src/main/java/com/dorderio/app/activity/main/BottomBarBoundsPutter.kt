/*
 * Records where a bottom bar action sits. It stores the Rect in the activity's map under that
 * action, then hands onLaidOut a step that offsets the same Rect.
 */
package com.dorderio.app.activity.main

import android.graphics.Rect
import androidx.compose.ui.platform.ComposeView
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.core.util.onLaidOut

internal class BottomBarBoundsPutter(private val activity: EditorActivity, private val view: ComposeView) :
    (EditorBottomBarAction, Rect) -> Unit {
    override operator fun invoke(type: EditorBottomBarAction, bounds: Rect) {
        putBarActionBounds(type, bounds)
    }

    fun putBarActionBounds(type: EditorBottomBarAction, bounds: Rect) {
        // The map keeps this exact Rect object, so the map entry changes when the offset step
        // runs.
        activity.bottomBarActionBounds[type] = bounds

        view.onLaidOut(BottomBarBoundsOffset(bounds))
    }
}
