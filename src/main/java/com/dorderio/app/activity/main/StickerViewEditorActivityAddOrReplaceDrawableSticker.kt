/*
 * Applies a downloaded sticker to the sticker view: it updates the sticker being replaced,
 * otherwise adds the new one, otherwise shows a sticker error, and then releases the download.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.showStickerError
import com.dorderio.app.widget.stickerView.DrawableSticker
import kotlin.jvm.internal.Ref

internal suspend fun StickerViewEditorActivity.addOrReplaceDrawableSticker(
    stickerToReplace: DrawableSticker?,
    recordReplace: Boolean, sticker: DrawableSticker?, downloadId: Ref.ObjectRef<String>
) {

        when {
            // If both stickers are non-null, the replacement branch runs and the new sticker is
            // not added.
            stickerToReplace != null -> {
                stickerView()
                    .run {
                        invalidate()
                        stickerToReplace.run {
                            if (recordReplace) recordReplace(this)
                            updateElement(toEditorElement(this))
                        }
                    }
            }
            sticker != null -> {
                stickerView().addSticker(sticker)
            }
            else -> {
                showStickerError()
            }
        }
        releaseDownload(downloadId.element)


}
