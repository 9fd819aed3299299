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
    DONE;

    /** Drawn in the highlight colour: the actions that hand the design on. */
    fun isTranslated() = this == SHARE || this == DONE

    companion object {
        /** The bar's leading group. */
        fun leftTypes() = listOf(ANIMATION, LAYERS)

        /** The middle group, whose hidden actions keep their place. */
        fun centerTypes() = listOf(UNDO, REDO)

        /** The trailing group. */
        fun rightTypes() = listOf(MORE, PRINT, DOWNLOAD, SHARE, SAVE, DONE)

        /** The actions that export the design. */
        fun exportActionTypes() = listOf(PRINT, DOWNLOAD, SHARE)
    }
}
