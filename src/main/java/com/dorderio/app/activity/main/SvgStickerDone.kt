/*
 * Hides the editor's progress indicator, then reports the finished download to the activity by id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.hideProgress
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.svgStickerDone(
  activity: StickerViewEditorActivity,
  downloadId: String
) {
  activity.hideProgress()

  activity.onDownloadComplete(downloadId)
}
