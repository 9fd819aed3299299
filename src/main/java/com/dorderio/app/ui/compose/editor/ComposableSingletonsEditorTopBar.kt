/*
 * Builds a composable lambda, held as a field of a singleton object, that draws two editor top
 * bars stacked in a 2000dp column. It chooses the action set from the isVideoEditor flag and
 * shares it between both bars, which differ only in the saving-error flag.
 */
package com.dorderio.app.ui.compose.editor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.dorderio.app.utilities.isVideoEditor

internal object ComposableSingletonsEditorTopBar {
    /**
     * Annotated with JvmField, so the lambda is a plain static field with no getter.
     */
    @JvmField
    val `lambda-1`: @Composable () -> Unit = {
        val context = LocalContext.current
        val actions = createActions(
            context.resources,
            if (isVideoEditor)
                arrayOf(
                    EditorTopBarActionType.UNDO,
                    EditorTopBarActionType.REDO,
                    EditorTopBarActionType.MORE,
                    EditorTopBarActionType.SAVE,
                    EditorTopBarActionType.DONE
                )
            else
                arrayOf(
                    EditorTopBarActionType.ANIMATION,
                    EditorTopBarActionType.LAYERS,
                    EditorTopBarActionType.UNDO,
                    EditorTopBarActionType.REDO,
                    EditorTopBarActionType.MORE,
                    EditorTopBarActionType.DOWNLOAD,
                    EditorTopBarActionType.SHARE
                )
        )

        Column(Modifier.size(2000.dp)) {
            // The first bar has saving and savingError both set.
            EditorTopBar(
                state = EditorTopBarState(
                    saving = true,
                    savingError = true,
                    visibleActions = actions
                )
            )

            // The second bar is the same as the first, except that savingError is off.
            EditorTopBar(
                state = EditorTopBarState(
                    saving = true,
                    savingError = false,
                    visibleActions = actions
                )
            )
        }
    }
}
