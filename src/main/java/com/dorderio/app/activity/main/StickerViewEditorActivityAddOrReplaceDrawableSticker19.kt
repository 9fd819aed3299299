/*
 * Redraws the sticker view, then passes the reference's current download id to onDownloadComplete.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

private suspend fun StickerViewEditorActivity.addOrReplaceDrawableSticker(downloadId: Ref.ObjectRef<String>) {

        run {
            stickerView().invalidate()
            onDownloadComplete(downloadId.element)
        }


}
