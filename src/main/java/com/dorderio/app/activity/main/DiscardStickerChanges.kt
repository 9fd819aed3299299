/*
 * Dialog callback that removes from the sticker view each sticker whose element id is a key of
 * addedStickers, then clears unsaved changes and closes the editor.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

class DiscardStickerChanges(private val activity: StickerViewEditorActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        val elementIds = activity.addedStickers.keys
        // Ids without a matching sticker are skipped, and only the first match per id is removed.
        elementIds.forEach { elementId ->
            activity.stickerView().stickers.find { sticker -> sticker.elementId() == elementId }?.let { sticker ->
                activity.stickerView().removeSticker(
                    sticker,
                    false,
                    false,
                    true
                )
            }
        }

        activity.unsavedChanges.clear()
        activity.closeEditor()
    }
}
