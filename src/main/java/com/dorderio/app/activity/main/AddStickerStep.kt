/*
 * Removes the sticker from the activity's sticker view, then hands the boxed download id to
 * updateDownloadId.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import kotlin.jvm.internal.Ref

fun addSticker(activity: StickerViewEditorActivity, sticker: DrawableSticker, downloadId: Ref.ObjectRef<String>) {
    activity.stickerView().remove(sticker)
    activity.updateDownloadId(downloadId.element)
}
