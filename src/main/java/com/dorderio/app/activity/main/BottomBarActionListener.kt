/*
 * Routes a bottom bar tap to the editor activity. It first toggles the activity's selected-action
 * flow, then calls the activity handler that matches the action, and last reports a label built
 * from the action's enum name.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.core.util.normalizeName
import com.dorderio.core.util.toLabel
import kotlinx.coroutines.flow.update

internal class BottomBarActionListener(private val activity: EditorActivity) : (EditorBottomBarAction) -> Unit {
    override operator fun invoke(type: EditorBottomBarAction) {
        onBarActionSelected(type)
    }

    fun onBarActionSelected(type: EditorBottomBarAction) {
        // Selecting the already selected action clears the selection
        activity.selectedBottomBarAction.update { if (it == type) null else type }

        // The handler runs even when this tap has just cleared the selection, so handlers see
        // every tap, not only selections.
        when (type) {
            EditorBottomBarAction.ELEMENTS -> activity.onElementsSelected()
            EditorBottomBarAction.IMAGES -> activity.onImagesSelected()
            EditorBottomBarAction.TEXT -> activity.onTextSelected()
            EditorBottomBarAction.QR -> activity.onQrSelected()
            EditorBottomBarAction.VIDEOS -> activity.onVideosSelected()
            EditorBottomBarAction.AUDIO -> activity.onAudioSelected()
            EditorBottomBarAction.PAGES -> activity.onPagesSelected()
            else -> {}
        }

        // This is reported after the handler for every action, including types the when above
        // ignores.
        activity.onBottomBarAction(toLabel(normalizeName(type.name)))
    }
}
