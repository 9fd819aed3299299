/*
 * Records where a top bar action sits. It stores the Rect in the activity's map under that action,
 * then hands onLaidOut a step that offsets the same Rect.
 */
package com.dorderio.app.activity.main

import android.graphics.Rect
import androidx.compose.ui.platform.ComposeView
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.core.util.onLaidOut

internal class TopBarBoundsPutter(private val activity: EditorActivity, private val view: ComposeView) :
    (EditorTopBarActionType, Rect) -> Unit {
    override operator fun invoke(type: EditorTopBarActionType, bounds: Rect) {
        putTopBarActionBounds(type, bounds)
    }

    fun putTopBarActionBounds(type: EditorTopBarActionType, bounds: Rect) {
        // The map keeps this exact Rect object, so the map entry changes when the offset step
        // runs.
        activity.topBarActionBounds[type] = bounds

        view.onLaidOut(TopBarBoundsOffset(bounds))
    }
}
