/*
 * Completes a replacement: redraws the view, updates the sticker's editor element only if its type
 * or background removal changed, optionally records the replace, then passes the download id to
 * onDownloadComplete.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Media
import com.dorderio.app.widget.stickerView.DrawableSticker
import kotlin.jvm.internal.Ref

private suspend fun StickerViewEditorActivity.addOrReplaceDrawableSticker(
    originalType: DrawableSticker.Type,
    stickerToReplace: DrawableSticker, originallyBackgroundRemoved: Boolean,
    media: Media, recordReplace: Boolean, downloadId: Ref.ObjectRef<String>
) {

        run {
            stickerView().invalidate()
            stickerToReplace.run {
                // Either difference alone triggers the update, and when both are unchanged the
                // element is left as is.
                if (originalType != type || originallyBackgroundRemoved != media.backgroundRemoved)
                    updateElement(toEditorElement(this))
            }
            if (recordReplace) recordReplace(stickerToReplace)
            onDownloadComplete(downloadId.element)
        }


}
