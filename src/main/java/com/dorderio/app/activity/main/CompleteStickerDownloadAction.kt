package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.withActivity

/**
 * Applies the element actions of the sticker once its download is completed, unless the current actions
 * and the new ones agree on whether the remove background action is available.
 */
suspend fun ActivityRef<StickerViewEditorActivity>.completeStickerDownloadAction() {
    // Returns without doing anything once the activity is gone.
    val activity = ref.get() ?: return

    val actions = activity.getElementActions() ?: return

    val currentActions = ref.get()?.elementActions

    // With no current actions the new ones are always applied; otherwise only a change in
    // RemoveBackground availability applies them.
    if (currentActions == null || currentActions.any { it.type == ElementActionType.RemoveBackground } != actions.any { it.type == ElementActionType.RemoveBackground }) {
        withActivity { activity ->
            activity.applyElementActions(actions)
        }
    }
}
