package com.dorderio.app.ui.compose.editor

/** What the editor's top bar shows: its actions, laid out for the orientation, and the saving state. */
data class EditorTopBarState(
    val saving: Boolean = false,
    val savingError: Boolean = false,
    val visibleActions: List<EditorTopBarAction> = emptyList(),
    val isPortrait: Boolean = true
) {
    val actions: List<EditorTopBarAction> get() = visibleActions
}
