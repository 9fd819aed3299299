/*
 * Composable entry that renders the editor top bar from the held state, handing it helpers built
 * from the view and activity.
 */
package com.dorderio.app.activity.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ComposeView
import com.dorderio.app.ui.compose.editor.EditorTopBarState
import com.dorderio.app.ui.compose.editor.EditorTopBar

class EditorTopBarContent(
    private val state: State<EditorTopBarState>,
    private val view: ComposeView,
    private val activity: EditorActivity,
) {
    @Composable
    operator fun invoke() {
        // Reading state.value here makes the bar recompose when the state changes.
        EditorTopBar(
            state.value,
            TopBarMessageShower(view),
            TopBarActionListener(activity),
            TopBarBoundsPutter(activity, view)
        )
    }
}
