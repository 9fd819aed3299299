package com.dorderio.app.ui.compose.editor

/** What the editor's bottom bar shows: the actions allowed, the one selected and the page count. */
data class EditorBottomBarState(
    val isVisible: Boolean = true,
    val isPortrait: Boolean = true,
    val selected: EditorBottomBarAction? = null,
    val permissions: Map<EditorBottomBarAction, Boolean> = emptyMap(),
    val pagesAmount: Int = 0
)
