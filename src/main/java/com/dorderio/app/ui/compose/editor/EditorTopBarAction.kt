package com.dorderio.app.ui.compose.editor

import androidx.annotation.DrawableRes

/** An action of the editor's top bar: its icon, and its title, shown as a message on a long press. */
data class EditorTopBarAction(
    val type: EditorTopBarActionType,
    val visible: Boolean,
    @DrawableRes val icon: Int,
    val title: String
) {
    val message: String get() = title
}
