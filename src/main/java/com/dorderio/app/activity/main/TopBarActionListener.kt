/*
 * Routes a top bar tap to the editor activity by calling the handler for that action type. It then
 * reports a label built from the enum name. Unlike the bottom bar listener, it keeps no selection
 * state.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.ui.compose.editor.EditorTopBarActionType
import com.dorderio.core.util.normalizeName
import com.dorderio.core.util.toLabel

internal class TopBarActionListener(private val activity: EditorActivity) : (EditorTopBarActionType) -> Unit {
    override operator fun invoke(type: EditorTopBarActionType) {
        onTopBarActionSelected(type)
    }

    fun onTopBarActionSelected(type: EditorTopBarActionType) {
        when (type) {
            EditorTopBarActionType.ANIMATION -> activity.onAnimationSelected()
            EditorTopBarActionType.LAYERS -> activity.onLayersSelected()
            EditorTopBarActionType.UNDO -> activity.onUndoSelected()
            EditorTopBarActionType.REDO -> activity.onRedoSelected()
            EditorTopBarActionType.MORE -> activity.onMoreSelected()
            EditorTopBarActionType.PRINT -> activity.onPrintSelected()
            // DOWNLOAD and SAVE share one handler, and SHARE and DONE share another on the next
            // line.
            EditorTopBarActionType.DOWNLOAD, EditorTopBarActionType.SAVE -> activity.onDownloadSelected()
            EditorTopBarActionType.SHARE, EditorTopBarActionType.DONE -> activity.onShareSelected()
            else -> {}
        }

        // This is reported for every type, including types the when above ignores.
        activity.onTopBarAction(toLabel(normalizeName(type.name)))
    }
}
