/*
 * Shows an error toast, then releases the download whose id the reference currently holds.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.showErrorToast
import kotlin.jvm.internal.Ref

private suspend fun StickerViewEditorActivity.addOrReplaceDrawableSticker(downloadId: Ref.ObjectRef<String>) {

        run {
            showErrorToast()
            releaseDownload(downloadId.element)
        }


}
