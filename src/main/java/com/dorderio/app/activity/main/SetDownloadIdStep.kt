/*
 * Copies the boxed download id's current element into the activity's downloadId.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

fun setDownloadIdStep(activity: StickerViewEditorActivity, downloadId: Ref.ObjectRef<String>) {
    activity.downloadId = downloadId.element
}
