/*
 * Redoes a sticker replacement through a held activity reference: it rescales the record's new
 * element, replaces the sticker at the recorded index, then clears the in-progress flag.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.Sticker
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.runWithActivity

private suspend fun StickerViewEditorActivity.StickerActionRecord.redoAsync(doAsync: ActivityRef<StickerViewEditorActivity>, sticker: Sticker?) {
    if (sticker != null && index > -1) {
        runWithActivity(doAsync) {
            newElement?.scale = sticker.scale / it.scaleFactor
            it.stickerView.replaceSticker(index, sticker, false)
            it.actionInProgress = false
        }
    } else {
        // With no sticker or a negative index, only the flag is cleared, and nothing happens if
        // the activity is gone.
        doAsync.ref.get()?.updateActionInProgress(false)
    }
}
