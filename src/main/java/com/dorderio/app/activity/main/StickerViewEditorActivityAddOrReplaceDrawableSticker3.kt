/*
 * Records the replaced sticker when asked and then releases the download, without touching the
 * sticker view.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import kotlin.jvm.internal.Ref

private suspend fun StickerViewEditorActivity.addOrReplaceDrawableSticker(
    recordReplace: Boolean, stickerToReplace: DrawableSticker?, downloadId: Ref.ObjectRef<String>
) {

        run {
            // A null sticker skips recording even when recordReplace is true.
            if (recordReplace)
                stickerToReplace?.let {
                    recordReplace(it)
                }
        }
        // Release happens even when nothing was recorded.
        releaseDownload(downloadId.element)


}
