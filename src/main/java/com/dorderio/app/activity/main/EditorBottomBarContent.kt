/*
 * Hosts the composable editor bottom bar. It reads the current state value and connects taps to
 * BottomBarActionListener and position reports to BottomBarBoundsPutter, both bound to the
 * activity.
 */
package com.dorderio.app.activity.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ComposeView
import com.dorderio.app.ui.compose.editor.EditorBottomBarState
import com.dorderio.app.ui.compose.editor.EditorBottomBar

internal class EditorBottomBarContent(
    private val state: State<EditorBottomBarState>,
    private val activity: EditorActivity,
    private val view: ComposeView
) {
    @Composable
    fun Content() {
        // Reading state.value here makes the bar recompose when the state changes.
        EditorBottomBar(
            state = state.value,
            onClick = BottomBarActionListener(activity),
            onPositioned = BottomBarBoundsPutter(activity, view)
        )
    }
}
