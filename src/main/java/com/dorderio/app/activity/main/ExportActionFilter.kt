package com.dorderio.app.activity.main

import com.dorderio.app.ui.compose.editor.EditorTopBarAction
import com.dorderio.app.ui.compose.editor.EditorTopBarActionType

object ExportActionFilter : (EditorTopBarAction) -> Boolean {
    /**
     * Hidden actions are excluded even when their type is an export type.
     */
    override fun invoke(action: EditorTopBarAction) =
        action.visible && action.type in EditorTopBarActionType.exportActionTypes()
}
