/*
 * Optionally records a sticker replacement, then copies the boxed download id into the activity.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.widget.stickerView.DrawableSticker
import kotlin.jvm.internal.Ref

fun replaceSticker(activity: StickerViewEditorActivity, recordReplace: Boolean, stickerToReplace: DrawableSticker, downloadId: Ref.ObjectRef<String>) {
    // When recordReplace is false, only downloadId is assigned.
    if (recordReplace)
        activity.recordReplace(stickerToReplace)

    activity.downloadId = downloadId.element
}
