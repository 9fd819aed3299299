/*
 * Crops a part's local file to its crop region, falling back to its URL, then updates the part on
 * the UI thread.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.DialogHelper
import com.dorderio.core.util.ActivityRef
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.onUiThread

private suspend fun ActivityRef<VideoParts>.cropVideoPart(part: VideoPart) {
    // Throws if the part has no file.
    val videoPartFile = part.file()!!
    val cropped = VideoProvider.cropFile(videoPartFile.path, part.crop())
        ?: DialogHelper.cropUrl(part.url()!!, part.crop())

    onUiThread { part.update(videoProject()) to cropped }
}
