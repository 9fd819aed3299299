/*
 * Hides the activity's progress indicator, then copies the boxed download id into its downloadId.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.hideProgress
import kotlin.jvm.internal.Ref

fun dismissAndSetDownloadId(activity: StickerViewEditorActivity, downloadId: Ref.ObjectRef<String>) {
    activity.hideProgress()
    activity.downloadId = downloadId.element
}
