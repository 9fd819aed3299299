/*
 * Redoes a sticker action: stores unscaled sizes on the record, removes the old sticker if there
 * is one, then re-adds the new sticker at the recorded index, applying the saved SVG first when
 * there is one.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.app.widget.stickerView.Sticker
import java.lang.ref.WeakReference

private suspend fun StickerViewEditorActivity.StickerActionRecord.redoSticker(activity: StickerViewEditorActivity, newSticker: Sticker, oldSticker: Sticker?) {
    // Scales are stored divided by the activity's scaleFactor; for example, scale 3 with factor
    // 1.5 stores 2.
    newElement?.scale = newSticker.scale / activity.scaleFactor
    if (oldSticker != null) oldElement?.scale = oldSticker.scale / activity.scaleFactor
    else oldElement = null

    // If the index is negative or the old sticker cannot be removed, nothing is added and only the
    // flag is cleared.
    if (index > -1 && (oldSticker == null || activity.stickerView.removeSticker(oldSticker, false, false, true))) {
        val weakActivity = WeakReference(activity)

        val svg = newElement?.svgString

        if (svg == null || newSticker !is DrawableSticker) {
            activity.stickerView.addSticker(index, newSticker, false, true)
            activity.onActionApplied(this)
            activity.actionInProgress = false
        } else
            // Restores the saved SVG on the sticker before re-adding it
            newSticker.modifySvg(activity.stickerView, onModified = { _ ->
                addSticker(index, newSticker, false, true)
                weakActivity.get()?.onActionApplied(this@redoSticker)
                weakActivity.get()?.updateActionInProgress(false)
            }, modify = { svg })

        // Runs only after a successful removal, whichever add path was taken.
        oldSticker?.release()
    } else activity.actionInProgress = false
}
