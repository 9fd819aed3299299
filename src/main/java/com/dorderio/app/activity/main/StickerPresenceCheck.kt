/*
 * Checks whether a sticker with the given id still carries the given media id; if not, it removes
 * the id from the pending set, sets isBusy on the main dispatcher when the id was there, and
 * returns false.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import com.dorderio.core.util.mainDispatcher
import kotlinx.coroutines.withContext

class StickerPresenceCheck(
    private val stickerId: String,
    private val mediaId: String
) {
    suspend operator fun invoke(activity: StickerViewEditorActivity, it1: String): Boolean {
        val present = activity.stickerView.stickers.any { item ->
            item.id() == stickerId && (item as? DrawableSticker)?.media?.mediaId == mediaId
        }

        return when {
            // A sticker that is present still gives false once the activity is finishing or
            // destroyed.
            present -> !activity.isDestroyed && !activity.isFinishing
            else -> {
                if (activity.pendingStickerIds.remove(stickerId))
                    withContext(mainDispatcher()) { activity.isBusy = true }
                false
            }
        }
    }
}
