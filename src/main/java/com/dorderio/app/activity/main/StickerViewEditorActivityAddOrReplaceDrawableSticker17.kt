/*
 * Only releases the download whose id the reference currently holds.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

private suspend fun StickerViewEditorActivity.addOrReplaceDrawableSticker(downloadId: Ref.ObjectRef<String>) {

        releaseDownload(downloadId.element)


}
