package com.dorderio.app.ui.compose.editor

/** The actions of the editor's top bar; each editor screen names the ones it offers. */
enum class EditorTopBarActionType {
    UNDO,
    REDO,
    LAYERS,
    ANIMATION,
    MORE,
    PRINT,
    DOWNLOAD,
    SHARE,
    SAVE,
    DONE
}
