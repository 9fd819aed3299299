/*
 * Looks up a top-bar action's screen bounds in the activity's topBarActionBounds by the action's
 * type; the result may be null.
 */
package com.dorderio.app.activity.main

import android.graphics.Rect
import com.dorderio.app.ui.compose.editor.EditorTopBarAction

class ExportActionBounds(private val activity: EditorActivity) : (EditorTopBarAction) -> Rect? {
    override fun invoke(action: EditorTopBarAction): Rect? {
        return activity.topBarActionBounds[action.type]
    }
}
