/*
 * Rebuilds the activity's element list from its stickers, validates it for the id, and passes the
 * result to an optional callback, returning early whenever the referenced activity is gone.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.StickerElements
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.invokeWithRef

internal class StickerViewEditorActivitySaveStickers<T : StickerViewEditorActivity>(
    val id: String,
    val andDo: (suspend (Boolean) -> Unit)?
) : suspend (ActivityRef<T>) -> Unit {

    override suspend fun invoke(activityRef: ActivityRef<T>) {
        val stickers = (activityRef.ref.get() as? StickerViewEditorActivity)?.stickerView?.stickers ?: return

        ErrorReporter.report("Saving ${stickers.size} elements")
        // Cleared first so mapping replaces earlier elements instead of appending; stickers that
        // convert to null are skipped.
        activityRef.ref.get()?.elements?.clear()
        (activityRef.ref.get() as? StickerViewEditorActivity)?.stickerView?.stickers?.mapNotNullTo(
            activityRef.ref.get()?.elements ?: return
        ) { sticker ->
            activityRef.ref.get()?.toEditorElement(sticker)
        }

        val valid = StickerElements.isValid(id, activityRef.ref.get()?.elements ?: return)
        // Without a callback, the validity result is discarded.
        if (andDo != null)
        {
            invokeWithRef(activityRef) { andDo(valid) }
        }
    }
}
